/*
 * Generates code for an operation definition by passing it first to the configured operation code
 * generator and then to the client code generator, and picks output variable names that do not
 * clash with parameter names.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.List;

public class CodeGenerator
{
    public static void generateCode(OperationDefinition opDefn, boolean wasDefaultImplementation, boolean inputsModified)
        throws FileException
    {
        File srcDir = new File(WorkbenchProperties.getSourceDirectory());

        generateCode(srcDir, opDefn, wasDefaultImplementation, inputsModified);
    }

    public static void generateCode(File srcDir, OperationDefinition opDefn, boolean wasDefaultImplementation,
        boolean inputsModified) throws FileException
    {
        // The operation generator runs first; if it throws a FileException, the client generator
        // is never called.
        WorkbenchProperties.getOperationCodeGenerator().generateCode(srcDir, opDefn,
            wasDefaultImplementation, inputsModified);
        WorkbenchProperties.getClientCodeGenerator().generateCode(opDefn);
    }

    public static String getNonConflictingOutputVariableName(String outputVariableName,
        List<String> parameterNames)
    {
        // Suffixes start at 2, so "result" with parameters [result, result2] tries result2, then
        // returns result3.
        int counter = 2;
        String result = outputVariableName;

        while (parameterNames.contains(result))
        {
            result = outputVariableName + counter;
            counter++;
        }

        return result;
    }
}
