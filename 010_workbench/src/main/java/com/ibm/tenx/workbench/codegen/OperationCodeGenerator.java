package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.RequestedRange;
import com.ibm.tenx.db.action.ActionFactory;
import com.ibm.tenx.db.action.EntityAction;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.ReadResponse;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.db.svc.ServiceFactory;
import com.ibm.tenx.db.svc.ServiceResponse;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.db.svc.impl.DefaultReadResponse;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WarningDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class generates all code for the interface, supporting class, and implementation class of a given {@link OperationDefinition}.
 * 
 */
public class OperationCodeGenerator
{
    private static final String ADDITIONAL_INPUTS_NAME = "additionalInputs";

    public void generateCode( File srcDir, OperationDefinition opDefn, boolean wasDefaultImplementation, boolean inputsModified ) throws FileException
    {
        if ( !opDefn.isInherited() || opDefn.isOverridden( OperationDefinition.CLASS_NAME ) )
        {
            if ( !opDefn.isDefaultInterface() )
            {
                generateInterface( srcDir, opDefn );
            }

            if ( !opDefn.isDefaultImplementation() )
            {
                generateSupport( srcDir, opDefn );

                // create impl if it does not exist or prompt user to overwrite
                File impl = new File( srcDir, opDefn.getClassName().replace( '.', '/' ) + ".java" );
                if ( impl.exists() && inputsModified )
                {
                    new OverwriteExistingImplementationDialog( srcDir, opDefn, wasDefaultImplementation ).setVisible( true );
                }
                else if ( !impl.exists() )
                {
                    generateImpl( srcDir, opDefn, wasDefaultImplementation );
                }
            }
        }
    }

    private static void generateInterface( File srcDir, OperationDefinition opDefn ) throws FileException
    {
        String pkgName = ClassUtil.getPackageName( opDefn.getInterface() );
        String simpleInterfaceClassName = ClassUtil.getSimpleName( opDefn.getInterface() );
        String entityClassName = opDefn.getEntityDefinition().getClassName();
        String simpleEntityName = ClassUtil.getSimpleName( opDefn.getEntityDefinition().getClassName() );
        String entityVariableName = StringUtil.createJavaIdentifier( simpleEntityName, false );
        String pluralEntityVariableName = StringUtil.getPlural( simpleEntityName );
        pluralEntityVariableName = StringUtil.createJavaIdentifier( pluralEntityVariableName, false );
        String author = Workbench.getCodeGenerationAuthor();
        String methodName = opDefn.getMethodName();
        boolean custom = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCustom();
        String description = opDefn.getDescription( false );
        if ( description == null )
        {
            description = opDefn.getName();
        }
        description = description.trim();

        // add imports
        Set<String> imports = new LinkedHashSet<String>();
        imports.add( BaseException.class.getName() );
        imports.add( entityClassName );
        if ( opDefn instanceof ServiceDefinition )
        {
            imports.add( ServiceFactory.class.getName() );
        }
        else
        {
            imports.add( ActionFactory.class.getName() );
        }

        // add types of all attributes to import
        List<Attribute> inputs = opDefn.getInputsInOrder( true );
        imports.addAll( extractTypesToImport( inputs, true, false ) );

        // now onto the fun part
        String simpleOutputClassName = "void";
        if ( opDefn instanceof ServiceDefinition && custom )
        {
            simpleOutputClassName = ServiceResponse.class.getSimpleName();
            imports.add( ServiceResponse.class.getName() );
        }
        else if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead() )
        {
            simpleOutputClassName = ReadResponse.class.getSimpleName() + "<" + simpleEntityName + ">";
            imports.add( ReadResponse.class.getName() );
            imports.add( NoSuchObjectException.class.getName() );
            if ( inputs.isEmpty() )
            {
                imports.add( ObjectQuery.class.getName() );
            }
            else
            {
                imports.add( List.class.getName() );
                imports.add( OrderBy.class.getName() );
                if ( opDefn.isInputExpressionEnabled() )
                {
                    imports.add( Expression.class.getName() );
                }
            }
        }
        else if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate() )
        {
            simpleOutputClassName = simpleEntityName;
        }
        else if ( opDefn instanceof ActionDefinition && ((ActionDefinition) opDefn).getOutput() != null )
        {
            String outputClassName = ((ActionDefinition) opDefn).getOutput().getClassName();
            simpleOutputClassName = ClassUtil.getSimpleName( outputClassName, true );
            if ( !isPrimitive( outputClassName ) )
            {
                imports.add( outputClassName );
            }
        }

        List<String> importList = new ArrayList<String>( imports );
        Collections.sort( importList );

        // write the interface
        StringBuffer sb = new StringBuffer();
        sb.append( SystemProperties.getInstance().getDefaultCopyright() + "\n" );
        sb.append( "package " + pkgName + ";\n" );
        sb.append( "\n" );
        sb.append( "import java.io.Serializable;\n" );
        for ( String className : importList )
        {
            sb.append( "import " + className + ";\n" );
        }
        sb.append( "\n" );
        sb.append( "/////////////////////////////////////////////////////////////////////\n" );
        sb.append( "// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH\n" );
        sb.append( "// Do not edit this class by hand as your changes will not be preserved\n" );
        sb.append( "/////////////////////////////////////////////////////////////////////\n" );
        sb.append( "/**\n" );
        sb.append( " * " + description + "\n" );
        sb.append( " *\n" );
        sb.append( " * @author " + author + "\n" );
        sb.append( " */\n" );
        sb.append( "public interface " + simpleInterfaceClassName + " extends Serializable\n" );
        sb.append( "{\n" );
        if ( opDefn instanceof ServiceDefinition )
        {
            sb.append( "    public static final " + ServiceFactory.class.getSimpleName() + "<" + simpleInterfaceClassName + "> FACTORY = new "
                + ServiceFactory.class.getSimpleName() + "<" + simpleInterfaceClassName + ">(" + simpleEntityName + ".DEFINITION, "
                + simpleInterfaceClassName + ".class);\n" );
        }
        else
        {
            sb.append( "    public static final " + ActionFactory.class.getSimpleName() + "<" + simpleInterfaceClassName + "> FACTORY = new "
                + ActionFactory.class.getSimpleName() + "<" + simpleInterfaceClassName + ">(" + simpleEntityName + ".DEFINITION, "
                + simpleInterfaceClassName + ".class);\n" );
        }
        sb.append( "\n" );
        if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead() && !custom )
        {
            if ( inputs.isEmpty() )
            {
                sb.append( "    /**\n" );
                sb.append( "     * " + description + "\n" );
                sb.append( "     *\n" );
                sb.append( "     * @param query The query to execute.\n" );
                sb.append( "     * @param applyRowLevelSecurity Specify true to have the user's default row-level security expression appended to the query,\n" );
                sb.append( "     * false to execute the query as provided.\n" );
                sb.append( "     * @return\n" );
                sb.append( "     * @throws BaseException\n" );
                sb.append( "     */\n" );
                sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" + ObjectQuery.class.getSimpleName() + "<" + simpleEntityName
                    + "> query, boolean applyRowLevelSecurity) throws " + BaseException.class.getSimpleName() + ";\n" );
            }
            else
            {
                sb.append( "    /**\n" );
                sb.append( "     * " + description + "\n" );
                sb.append( "     *\n" );
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    sb.append( "     * " + input.getJavadoc() + "\n" );
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    sb.append( "     * @param additionalInputs additional inputs (may be null)\n" );
                }
                sb.append( "     * @return\n" );
                sb.append( "     * @throws BaseException\n" );
                sb.append( "     */\n" );
                sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
                boolean addComma = false;
                for ( Attribute input : inputs )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                    addComma = true;
                }
                sb.append( ") throws " + BaseException.class.getSimpleName() + ";\n" );

                sb.append( "\n" );
                sb.append( "    /**\n" );
                sb.append( "     * " + description + "\n" );
                sb.append( "     *\n" );
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    sb.append( "     * " + input.getJavadoc() + "\n" );
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    sb.append( "     * @param additionalInputs additional inputs (may be null)\n" );
                }
                sb.append( "     * @param orderBy\n" );
                sb.append( "     * @param firstResult\n" );
                sb.append( "     * @param maxResults\n" );
                sb.append( "     * @return\n" );
                sb.append( "     * @throws BaseException\n" );
                sb.append( "     */\n" );
                sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
                addComma = false;
                for ( Attribute input : inputs )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                    addComma = true;
                }
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( List.class.getSimpleName() + "<" + OrderBy.class.getSimpleName() + "> orderBy, int firstResult, int maxResults" );
                sb.append( ") throws " + BaseException.class.getSimpleName() + ";\n" );
            }
            sb.append( "\n" );
            sb.append( "    /**\n" );
            sb.append( "     * Service for finding a single " + simpleEntityName + ".\n" );
            sb.append( "     *\n" );
            sb.append( "     * @param identity The identity of the " + simpleEntityName + ".\n" );
            sb.append( "     * @param applyRowLevelSecurity Specify true to have the user's default row-level security expression appended to the query,\n" );
            sb.append( "     * false to execute the query as provided.\n" );
            sb.append( "     * @throws NoSuchObjectException\n" );
            sb.append( "     */\n" );
            sb.append( "    public " + simpleEntityName + " findByKey(Object identity, boolean applyRowLevelSecurity) throws NoSuchObjectException" );
            sb.append( ";\n" );
        }
        else
        {
            sb.append( "    /**\n" );
            sb.append( "     * " + description + "\n" );
            sb.append( "     *\n" );
            if ( !custom )
            {
                if ( opDefn instanceof ActionDefinition || !((ServiceDefinition) opDefn).isCreate() )
                {
                    sb.append( "     * @param " + entityVariableName + "\n" );
                }
                if ( opDefn.includesVersion() )
                {
                    sb.append( "     * @param version\n" );
                }
            }
            for ( Attribute input : inputs )
            {
                sb.append( "     * " + input.getJavadoc() + "\n" );
            }
            sb.append( "     * @param commit Specify true to commit all work before returning, false to simply execute this service without committing.\n" );
            if ( !simpleOutputClassName.equals( "void" ) )
            {
                sb.append( "     * @return" );
                if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate() && !custom )
                {
                    sb.append( " the newly-created " + opDefn.getEntityDefinition().getName( false ) );
                }
                sb.append( "\n" );
            }
            sb.append( "     * @throws BaseException\n" );
            sb.append( "     */\n" );
            sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
            boolean addComma = false;
            if ( !custom )
            {
                if ( opDefn instanceof ActionDefinition || !((ServiceDefinition) opDefn).isCreate() )
                {
                    sb.append( simpleEntityName + " " + entityVariableName );
                    addComma = true;
                }
                if ( opDefn.includesVersion() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Object.class.getSimpleName() + " version" );
                    addComma = true;
                }
            }
            for ( Attribute input : inputs )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                addComma = true;
            }
            if ( addComma )
            {
                sb.append( ", " );
            }
            sb.append( "boolean commit" );
            sb.append( ") throws " + BaseException.class.getSimpleName() + ";\n" );
        }
        sb.append( "}" );

        File f = new File( srcDir, opDefn.getInterface().replace( '.', '/' ) + ".java" );
        FileUtil.write( f, sb.toString(), true );
    }

    private static Set<String> extractTypesToImport( List<Attribute> inputs, boolean useCollectionInsteadOfSet, boolean useCollectionInAdditionToSet )
    {
        Set<String> imports = new LinkedHashSet<String>();
        for ( Attribute input : inputs )
        {
            if ( !isPrimitive( input ) )
            {
                if ( input.isCollection() && input.getElementType() != null )
                {
                    if ( useCollectionInAdditionToSet )
                    {
                        imports.add( Collection.class.getName() );
                        imports.add( Set.class.getName() );
                    }
                    else if ( useCollectionInsteadOfSet )
                    {
                        imports.add( Collection.class.getName() );
                    }
                    else
                    {
                        imports.add( Set.class.getName() );
                    }
                }
                else
                {
                    imports.add( input.getType().getClassName() );
                }
            }
        }
        return imports;
    }

    private static boolean isPrimitive( Attribute attribute )
    {
        return isPrimitive( attribute.getType().getClassName(), attribute.isRequired() );
    }

    private static boolean isPrimitive( String className )
    {
        return isPrimitive( className, true );
    }

    private static boolean isPrimitive( String className, boolean required )
    {
        if ( required && (className.equals( Boolean.class.getName() ) || className.equals( Double.class.getName() ) || className.equals( Float.class.getName() ) || className
            .equals( Integer.class.getName() ) || className.equals( Long.class.getName() )) )
        {
            return true;
        }

        return className.indexOf( "." ) == -1;
    }

    private static String getSimpleTypeName( Attribute input )
    {
        return getSimpleTypeName( input, true );
    }

    protected static String getSimpleTypeName( Attribute input, boolean useCollectionInsteadOfSet )
    {
        boolean returnPrimitiveIfApplicable = input.isRequired();
        String typeName = null;
        if ( input.isCollection() && input.getElementType() != null )
        {
            if ( useCollectionInsteadOfSet )
            {
                typeName = Collection.class.getSimpleName() + "<" + input.getElementType().getClassName() + ">";
            }
            else
            {
                typeName = ClassUtil.getSimpleName( input.getType().getClassName() ) + "<" + input.getElementType().getClassName() + ">";
            }
        }
        else
        {
            typeName = ClassUtil.getSimpleName( input.getType().getClassName(), returnPrimitiveIfApplicable );
        }
        return typeName;
    }

    private static void generateSupport( File srcDir, OperationDefinition opDefn ) throws FileException
    {
        String pkgName = ClassUtil.getPackageName( opDefn.getClassName() ) + ".generated";
        String simpleInterfaceClassName = ClassUtil.getSimpleName( opDefn.getInterface() );
        String simpleClassName = simpleInterfaceClassName + "Support";
        if ( opDefn instanceof ServiceDefinition )
        {
            int index = simpleClassName.lastIndexOf( "ServiceSupport" );
            if ( index != -1 )
            {
                simpleClassName = simpleClassName.substring( 0, index ) + "Support";
            }
        }
        else
        {
            int index = simpleClassName.lastIndexOf( "ActionSupport" );
            if ( index != -1 )
            {
                simpleClassName = simpleClassName.substring( 0, index ) + "Support";
            }
        }
        EntityDefinition entityDef = opDefn.getEntityDefinition();
        String entityClassName = entityDef.getClassName();
        String simpleEntityName = ClassUtil.getSimpleName( entityDef.getClassName() );
        String extendsClassName = null;
        String superclass = opDefn.getSuperclass();
        boolean superclassExists = superclass != null && !superclass.isEmpty();
        if ( opDefn instanceof ServiceDefinition )
        {
            switch ( ((ServiceDefinition) opDefn).getType() )
            {
                case CREATE:
                    extendsClassName = superclassExists ? superclass : CreateService.class.getName() + "<" + simpleEntityName + ">";
                    break;
                case READ:
                    extendsClassName = superclassExists ? superclass + "<" + simpleEntityName + ">" : ReadService.class.getName() + "<" + simpleEntityName + ">";
                    break;
                case UPDATE:
                    extendsClassName = superclassExists ? superclass : UpdateService.class.getName() + "<" + simpleEntityName + ">";
                    break;
                case DELETE:
                    extendsClassName = superclassExists ? superclass : DeleteService.class.getName() + "<" + simpleEntityName + ">";
                    break;
                default:
                    throw new BaseRuntimeException();
            }
        }
        else
        {
            extendsClassName = superclassExists ? superclass : EntityAction.class.getName();
        }
        boolean isCreate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate();
        boolean isRead = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead();
        boolean isDelete = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isDelete();
        String entityVariableName = StringUtil.createJavaIdentifier( simpleEntityName, false );
        String pluralEntityVariableName = StringUtil.getPlural( simpleEntityName );
        pluralEntityVariableName = StringUtil.createJavaIdentifier( pluralEntityVariableName, false );
        String author = Workbench.getCodeGenerationAuthor();
        String methodName = opDefn.getMethodName();
        boolean custom = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCustom();

        // add imports
        Set<String> imports = new LinkedHashSet<String>();
        imports.add( entityClassName );
        imports.add( opDefn.getInterface() );
        imports.add( BaseException.class.getName() );
        if ( custom )
        {
            imports.add( ServiceResponse.class.getName() );
            entityVariableName = "null";
        }
        else if ( isRead )
        {
            imports.add( ReadResponse.class.getName() );
            if ( opDefn.isInputExpressionEnabled() )
            {
                imports.add( Expression.class.getName() );
            }
        }

        // only collect additional imports if we'll need to validate input
        if ( custom )
        {
            imports.add( HashMap.class.getName() );
            imports.add( Map.class.getName() );
            imports.add( ValidationException.class.getName() );
            imports.addAll( extractTypesToImport( opDefn.getInputsInOrder( true ), false, true ) );
        }
        else if ( isRead && opDefn.getInputsInOrder( false ).isEmpty() )
        {
            imports.add( ObjectQuery.class.getName() );
        }
        else
        {
            imports.add( HashMap.class.getName() );
            imports.add( Map.class.getName() );
            imports.add( ValidationException.class.getName() );
            if ( isRead )
            {
                imports.add( List.class.getName() );
                imports.add( OrderBy.class.getName() );
                imports.add( RequestedRange.class.getName() );
            }
            imports.addAll( extractTypesToImport( opDefn.getInputsInOrder( true ), false, true ) );
        }

        // now onto the complicated part of parsing what is and isn't needed between input and output
        String simpleOutputClassName = "void";
        String outputVariableName = null;
        if ( custom )
        {
            simpleOutputClassName = ServiceResponse.class.getSimpleName();
            outputVariableName = "result";
        }
        else if ( isRead )
        {
            simpleOutputClassName = ReadResponse.class.getSimpleName() + "<" + simpleEntityName + ">";
        }
        else if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate() )
        {
            simpleOutputClassName = simpleEntityName;
            outputVariableName = entityVariableName;
        }
        else if ( opDefn instanceof ActionDefinition && ((ActionDefinition) opDefn).getOutput() != null )
        {
            Type output = ((ActionDefinition) opDefn).getOutput();
            
            String outputClassName = output.getClassName();
            simpleOutputClassName = ClassUtil.getSimpleName( outputClassName, true );
            if ( !isPrimitive( outputClassName ) )
            {
                imports.add( outputClassName );
            }
            if ( output instanceof EntityDefinition )
            {
                outputVariableName = StringUtil.createJavaIdentifier( simpleOutputClassName, false );
            }
            else
            {
                outputVariableName = "result";
            }
        }
        List<String> importList = new ArrayList<String>( imports );
        Collections.sort( importList );

        // now we can begin writing our class
        StringBuffer sb = new StringBuffer();
        sb.append( SystemProperties.getInstance().getDefaultCopyright() + "\n" );
        sb.append( "package " + pkgName + ";\n" );
        sb.append( "\n" );
        for ( String className : importList )
        {
            sb.append( "import " + className + ";\n" );
        }
        sb.append( "\n" );
        sb.append( "/////////////////////////////////////////////////////////////////////\n" );
        sb.append( "// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH\n" );
        sb.append( "// Do not edit this class by hand as your changes will not be preserved\n" );
        sb.append( "/////////////////////////////////////////////////////////////////////\n" );
        sb.append( "/**\n" );
        sb.append( " * This class provides support for the " + opDefn.getName() + " " + opDefn.getTypeName().toLowerCase() + ".\n" );
        sb.append( " *\n" );
        sb.append( " * @author " + author + "\n" );
        sb.append( " */\n" );
        sb.append( "public abstract class " + simpleClassName + " extends " + extendsClassName + " implements " + simpleInterfaceClassName + "\n" );
        sb.append( "{\n" );
        sb.append( "    protected " + simpleClassName + "()\n" );
        sb.append( "    {\n" );
        sb.append( "        super(" + simpleInterfaceClassName + ".FACTORY.getDefinition());\n" );
        sb.append( "    }\n" );
        sb.append( "\n" );
        boolean addComma = false;
        if ( isRead && !custom )
        {
            if ( !opDefn.getInputsInOrder( false ).isEmpty() )
            {
                // convenience method for simple request/response
                sb.append( "    @Override\n" );
                sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
                addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                    addComma = true;
                }
                sb.append( ") throws BaseException\n" );
                sb.append( "    {\n" );
                sb.append( "        return " + methodName + "(" );
                addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( false ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( ADDITIONAL_INPUTS_NAME );
                }
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( "null, 0, 0" );
                sb.append( ");\n" );
                sb.append( "    }\n" );
                sb.append( "\n" );
            }

            sb.append( "    @Override\n" );
            sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
            if ( opDefn.getInputsInOrder( false ).isEmpty() )
            {
                sb.append( ObjectQuery.class.getName() + "<" + simpleEntityName + "> query, boolean applyRowLevelSecurity" );
            }
            else
            {
                addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                    addComma = true;
                }
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( List.class.getSimpleName() + "<" + OrderBy.class.getSimpleName() + "> orderBy, int firstResult, int maxResults" );
            }
            sb.append( ") throws BaseException\n" );
            sb.append( "    {\n" );
            sb.append( "        // validate that this service is okay to execute\n" );
            sb.append( "        validateEnabled();\n" );
            sb.append( "        validateAuthorized();\n" );
            if ( !opDefn.getInputsInOrder( false ).isEmpty() )
            {
                sb.append( "        validateInput(" );
                addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( false ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( ADDITIONAL_INPUTS_NAME );
                }
                sb.append( ");\n" );
            }
            sb.append( "\n" );
            if ( opDefn.getInputsInOrder( false ).isEmpty() )
            {
                sb.append( "        query.setApplyRowLevelSecurity(applyRowLevelSecurity);\n" );
                sb.append( "        return " + methodName + "(query);\n" );
            }
            else
            {
                sb.append( "        return " + methodName + "(" );
                addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    if ( input.isCollection() && input.getElementType() != null )
                    {
                        sb.append( "toSet(" );
                        sb.append( input.getName() );
                        sb.append( ")" );
                    }
                    else
                    {
                        sb.append( input.getName() );
                    }
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( ADDITIONAL_INPUTS_NAME );
                }
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( "orderBy, new " + RequestedRange.class.getSimpleName() + "(firstResult, maxResults));\n" );
            }
            sb.append( "    }\n" );
        }
        else
        {
            sb.append( "    @Override\n" );
            sb.append( "    public " + simpleOutputClassName + " " + methodName + "(" );
            List<String> parameterNames = new ArrayList<String>();
            if ( !isCreate && !custom )
            {
                sb.append( simpleEntityName + " " + entityVariableName );
                addComma = true;
                parameterNames.add( entityVariableName );
            }
            if ( opDefn.includesVersion() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( Object.class.getSimpleName() + " version" );
                addComma = true;
                parameterNames.add( "version" );
            }
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input ) + " " + input.getName() );
                addComma = true;
                parameterNames.add( input.getName() );
            }
            outputVariableName = CodeGenerator.getNonConflictingOutputVariableName( outputVariableName, parameterNames );
            if ( addComma )
            {
                sb.append( ", " );
            }
            sb.append( "boolean commit" );
            sb.append( ") throws BaseException\n" );
            sb.append( "    {\n" );
            sb.append( "        // validate that this service is okay to execute\n" );
            sb.append( "        validateEnabled();\n" );
            sb.append( "        validateAuthorized();\n" );
            addComma = false;
            if ( !isCreate && !isRead && !custom )
            {
                sb.append( "        validateInput(" );
                sb.append( entityVariableName );
                addComma = true;
            }
            if ( opDefn.includesVersion() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                else
                {
                    sb.append( "        validateInput(" );
                }
                sb.append( "version" );
                addComma = true;
            }
            for ( Attribute input : opDefn.getInputsInOrder( false ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                else
                {
                    sb.append( "        validateInput(" );
                }
                sb.append( input.getName() );
                addComma = true;
            }
            if ( addComma )
            {
                sb.append( ");\n" );
            }

            if ( !isCreate && !custom )
            {
                sb.append( "        takeSnapshot(" + entityVariableName + ");\n" );
            }
            sb.append( "\n" );
            sb.append( "        " );
            if ( !simpleOutputClassName.equals( "void" ) )
            {
                sb.append( simpleOutputClassName );
                sb.append( ' ' );
                sb.append( outputVariableName );
                sb.append( " = " );
            }
            sb.append( methodName + "(" );
            addComma = false;
            if ( !isCreate && !custom )
            {
                sb.append( entityVariableName );
                addComma = true;
            }
            if ( opDefn.includesVersion() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( "version" );
                addComma = true;
            }
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                if ( input.isCollection() && input.getElementType() != null )
                {
                    sb.append( "toSet(" );
                    sb.append( input.getName() );
                    sb.append( ")" );
                }
                else
                {
                    sb.append( input.getName() );
                }
                addComma = true;
            }
            sb.append( ");\n" );
            sb.append( "\n" );

            if ( !isDelete && !custom )
            {
                sb.append( "        validatePostcondition(" + entityVariableName + ");\n" );
                sb.append( "        saveOrUpdate(" + entityVariableName + ");\n" );
                sb.append( "\n" );
            }
            if ( opDefn instanceof ActionDefinition )
            {
                sb.append( "        recordAction(" + entityVariableName + ");\n" );
                sb.append( "\n" );
            }
            sb.append( "        if (commit)\n" );
            sb.append( "        {\n" );
            sb.append( "            commit();\n" );
            sb.append( "        }\n" );

            if ( !simpleOutputClassName.equals( "void" ) )
            {
                sb.append( "\n" );
                sb.append( "        return " );
                sb.append( outputVariableName );
                sb.append( ";\n" );
            }
            sb.append( "    }\n" );
        }

        sb.append( "\n" );

        // a read without inputs has nothing to validate
        if ( !isRead || !opDefn.getInputsInOrder( false ).isEmpty() )
        {
            sb.append( "    /**\n" );
            sb.append( "     * Validates the inputs to this " + opDefn.getTypeName().toLowerCase() + ".  Subclasses may override to provide additional or alternative input validation.\n" );
            sb.append( "     *\n" );
            if ( !isCreate && !isRead && !custom )
            {
                sb.append( "     * @param " + entityVariableName + " the " + entityVariableName + " this service is operating on\n" );
            }
            if ( opDefn.includesVersion() )
            {
                sb.append( "     * @param version\n" );
            }
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                sb.append( "     * " + input.getJavadoc() + "\n" );
            }
            if ( opDefn.isInputExpressionEnabled() )
            {
                sb.append( "     * @param additionalInputs additional inputs (may be null)\n" );
            }
            sb.append( "     */\n" );

            sb.append( "    protected void validateInput(" );
            addComma = false;
            if ( !isCreate && !isRead && !custom )
            {
                sb.append( simpleEntityName + " " + entityVariableName );
                addComma = true;
            }
            if ( opDefn.includesVersion() && !isRead )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( Object.class.getSimpleName() + " version" );
                addComma = true;
            }
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input, true ) + " " + input.getName() );
                addComma = true;
            }
            if ( opDefn.isInputExpressionEnabled() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                addComma = true;
            }
            sb.append( ") throws " + ValidationException.class.getSimpleName() + "\n" );
            sb.append( "    {\n" );
            sb.append( "        " + Map.class.getSimpleName() + "<" + String.class.getSimpleName() + ", " + Object.class.getSimpleName() + "> inputMap = createInputMap(" );
            addComma = false;
            for ( Attribute input : opDefn.getInputsInOrder( false ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( input.getName() );
                addComma = true;
            }
            sb.append( ");\n" );
            if ( opDefn instanceof ServiceDefinition )
            {
                // validate input using null for any object state as exception to inputs
                switch ( ((ServiceDefinition) opDefn).getType() )
                {
                    case CREATE:
                        sb.append( "        validateInput(inputMap);\n" );
                        break;
                    case READ:
                        sb.append( "        validateInput(null, (Object) null, inputMap);\n" );
                        break;
                    case UPDATE:
                        if ( opDefn.includesVersion() )
                        {
                            sb.append( "        validateInput(" + entityVariableName + ", version, inputMap);\n" );
                        }
                        else
                        {
                            sb.append( "        validateInput(" + entityVariableName + ", (Object) null, inputMap);\n" );
                        }
                        break;
                    default:
                        sb.append( "        validateInput(" + entityVariableName + ", (Object) null, inputMap);\n" );
                        break;
                }
            }
            else
            {
                sb.append( "        validateInput(" + entityVariableName + ", (Object) null, inputMap);\n" );
            }
            sb.append( "    }\n" );

            // now onto the createInputMap method
            sb.append( "\n" );
            sb.append( "    /**\n" );
            sb.append( "     * Creates an input map for the given inputs.\n" );
            sb.append( "     *\n" );
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                sb.append( "     * " + input.getJavadoc() + "\n" );
            }
            sb.append( "     */\n" );
            sb.append( "    protected " + Map.class.getSimpleName() + "<" + String.class.getSimpleName() + ", " + Object.class.getSimpleName() + "> createInputMap(" );
            addComma = false;
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input, true ) + " " + input.getName() );
                addComma = true;
            }
            sb.append( ")\n" );
            sb.append( "    {\n" );
            sb.append( "        " + Map.class.getSimpleName() + "<" + String.class.getSimpleName() + ", " + Object.class.getSimpleName() + "> inputMap = new " + HashMap.class.getSimpleName()
                + "<" + String.class.getSimpleName() + ", " + Object.class.getSimpleName() + ">();\n" );
            for ( Attribute input : opDefn.getInputsInOrder( false ) )
            {
                sb.append( "        inputMap.put(\"" + input.getName() + "\", " + input.getName() + ");\n" );
            }
            sb.append( "\n" );
            sb.append( "        return inputMap;\n" );
            sb.append( "    }\n" );
            sb.append( "\n" );
        }
        // now for the actual service
        String description = opDefn.getDescription( false );
        if ( description == null )
        {
            description = opDefn.getName();
        }
        sb.append( "    /**\n" );
        sb.append( "     * " + description.trim() );
        if ( !description.trim().endsWith( "." ) )
        {
            sb.append( "." );
        }
        if ( !isRead && !isCreate )
        {
            sb.append( "  This method does NOT commit its work." );
        }
        sb.append( "\n" );
        sb.append( "     *\n" );
        if ( !isRead && !isCreate && !custom )
        {
            sb.append( "     * @param " + entityVariableName + " the " + entityVariableName + " this service is operating on\n" );
        }
        if ( !custom )
        {
            if ( isRead )
            {
                if ( opDefn.getInputsInOrder( false ).isEmpty() )
                {
                    sb.append( "     * @param query\n" );
                }
            }
            else if ( opDefn.includesVersion() )
            {
                sb.append( "     * @param version\n" );
            }
        }
        for ( Attribute input : opDefn.getInputsInOrder( true ) )
        {
            sb.append( "     * " + input.getJavadoc() + "\n" );
        }
        if ( opDefn.isInputExpressionEnabled() )
        {
            sb.append( "     * @param additionalInputs additional inputs (may be null)\n" );
        }
        if ( isRead && !opDefn.getInputsInOrder( false ).isEmpty() && !custom )
        {
            sb.append( "     * @param orderBy\n" );
            sb.append( "     * @param range\n" );
        }
        if ( !simpleOutputClassName.equals( "void" ) )
        {
            sb.append( "     * @return" );
            if ( isCreate && !custom )
            {
                sb.append( " the newly-created " + entityDef.getName( false ) );
            }
            sb.append( "\n" );
        }
        sb.append( "     * @throws BaseException\n" );
        sb.append( "     */\n" );
        if ( isRead && opDefn.getInputsInOrder( false ).isEmpty() && !custom )
        {
            sb.append( "    @Override\n" );
        }
        sb.append( "    protected abstract " + simpleOutputClassName + " " + methodName + "(" );
        addComma = false;
        if ( !isCreate && !isRead && !custom )
        {
            sb.append( simpleEntityName + " " + entityVariableName );
            addComma = true;
        }
        if ( opDefn.includesVersion() && !isRead )
        {
            if ( addComma )
            {
                sb.append( ", " );
            }
            sb.append( Object.class.getSimpleName() + " version" );
            addComma = true;
        }
        if ( isRead && opDefn.getInputsInOrder( false ).isEmpty() && !custom )
        {
            if ( addComma )
            {
                sb.append( ", " );
            }
            sb.append( ObjectQuery.class.getSimpleName() + "<" + simpleEntityName + "> query" );
        }
        else
        {
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input, false ) + " " + input.getName() );
                addComma = true;
            }
            if ( opDefn.isInputExpressionEnabled() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                addComma = true;
            }
        }
        if ( isRead && !opDefn.getInputsInOrder( false ).isEmpty() && !custom )
        {
            if ( addComma )
            {
                sb.append( ", " );
            }
            sb.append( List.class.getSimpleName() + "<" + OrderBy.class.getSimpleName() + "> orderBy, " + RequestedRange.class.getSimpleName() + " range" );
        }
        sb.append( ") throws " + BaseException.class.getSimpleName() + ";\n" );
        sb.append( "}" );

        File f = new File( new File( srcDir, pkgName.replace( '.', '/' ) ), simpleClassName + ".java" );
        FileUtil.write( f, sb.toString(), true );
    }

    private static void generateImpl( File srcDir, OperationDefinition opDefn, boolean wasDefaultImplementation ) throws FileException
    {
        String pkgName = ClassUtil.getPackageName( opDefn.getClassName() );
        String simpleClassName = ClassUtil.getSimpleName( opDefn.getClassName() );
        String simpleInterfaceClassName = ClassUtil.getSimpleName( opDefn.getInterface() );
        String entityClassName = opDefn.getEntityDefinition().getClassName();
        String simpleEntityName = ClassUtil.getSimpleName( opDefn.getEntityDefinition().getClassName() );
        String entityVariableName = StringUtil.createJavaIdentifier( simpleEntityName, false );
        String entitiesVariableName;

        // grab the supporting class
        String extendsClassName = ClassUtil.getPackageName( opDefn.getClassName() ) + ".generated." + ClassUtil.getSimpleName( opDefn.getInterface() ) + "Support";
        boolean isCreate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate();
        boolean isRead = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead();
        boolean isUpdate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isUpdate();
        boolean custom = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCustom();
        if ( opDefn instanceof ServiceDefinition )
        {
            int index = extendsClassName.lastIndexOf( "ServiceSupport" );
            if ( index != -1 )
            {
                extendsClassName = extendsClassName.substring( 0, index ) + "Support";
            }
        }
        else
        {
            int index = extendsClassName.lastIndexOf( "ActionSupport" );
            if ( index != -1 )
            {
                extendsClassName = extendsClassName.substring( 0, index ) + "Support";
            }
        }
        String extendsSimpleClassName = ClassUtil.getSimpleName( extendsClassName );

        String author = Workbench.getCodeGenerationAuthor();
        String methodName = opDefn.getMethodName();

        // add imports
        Set<String> imports = new LinkedHashSet<String>();
        imports.add( BaseException.class.getName() );
        if ( custom )
        {
            imports.add( ServiceResponse.class.getName() );
        }
        else
        {
            imports.add( entityClassName );
        }
        imports.add( extendsClassName );
        imports.add( opDefn.getInterface() );
        if ( opDefn.getEntityDefinition().isInterface() )
        {
            imports.add( Entity.class.getName() );
        }
        if ( opDefn instanceof ServiceDefinition && !custom )
        {
            switch ( ((ServiceDefinition) opDefn).getType() )
            {
                case READ:
                    imports.add( List.class.getName() );
                    imports.add( NoSuchObjectException.class.getName() );
                    imports.add( ReadResponse.class.getName() );
                    if ( opDefn.getInputsInOrder( false ).isEmpty() )
                    {
                        imports.add( DefaultReadResponse.class.getName() );
                        imports.add( ObjectQuery.class.getName() );
                        imports.add( PersistenceSession.class.getName() );
                    }
                    else
                    {
                        imports.add( OrderBy.class.getName() );
                        imports.add( RequestedRange.class.getName() );
                        if ( opDefn.isInputExpressionEnabled() )
                        {
                            imports.add( Expression.class.getName() );
                        }
                    }
                    break;
                case DELETE:
                    imports.add( PersistenceSession.class.getName() );
                    break;
                default:
                    break;
            }
        }
        imports.addAll( extractTypesToImport( opDefn.getInputsInOrder( true ), false, false ) );

        // calculate the output class
        String simpleOutputClassName = "void";
        if ( custom )
        {
            simpleOutputClassName = ServiceResponse.class.getSimpleName();
        }
        else if ( isRead )
        {
            simpleOutputClassName = ReadResponse.class.getSimpleName() + "<" + simpleEntityName + ">";
        }
        else if ( opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate() )
        {
            simpleOutputClassName = simpleEntityName;
        }
        else if ( opDefn instanceof ActionDefinition && ((ActionDefinition) opDefn).getOutput() != null )
        {
            String outputClassName = ((ActionDefinition) opDefn).getOutput().getClassName();
            simpleOutputClassName = ClassUtil.getSimpleName( outputClassName, true );
            if ( !isPrimitive( outputClassName ) )
            {
                imports.add( outputClassName );
            }
        }

        List<String> importList = new ArrayList<String>( imports );
        Collections.sort( importList );

        // start the implementation class
        StringBuffer sb = new StringBuffer();
        sb.append( SystemProperties.getInstance().getDefaultCopyright() + "\n" );
        sb.append( "package " + pkgName + ";\n" );
        sb.append( "\n" );
        for ( String className : importList )
        {
            sb.append( "import " + className + ";\n" );
        }
        sb.append( "\n" );
        sb.append( "/**\n" );
        sb.append( " * Implementation for the {@link " + simpleInterfaceClassName + "}.<br/><br/>\n" );
        sb.append( " *\n" );
        sb.append( " * This class should not be instantiated directly.  Instead, obtain a reference to the " + opDefn.getTypeName().toLowerCase() + " interface via\n" );
        sb.append( " * <code>{@link " + ClassUtil.getSimpleName( opDefn.getInterface() ) + "#FACTORY}.newInstance()</code>.\n" );
        sb.append( " *\n" );
        sb.append( " * @author " + author + "\n" );
        sb.append( " */\n" );
        sb.append( "public class " + simpleClassName + " extends " + extendsSimpleClassName + "\n" );
        sb.append( "{\n" );
        sb.append( "    public " + simpleClassName + "()\n" );
        sb.append( "    {\n" );
        sb.append( "        super();\n" );
        sb.append( "    }\n" );
        sb.append( "\n" );
        sb.append( "    @Override\n" );
        if ( isRead && !custom )
        {
            entitiesVariableName = StringUtil.createJavaIdentifier( StringUtil.getPlural( opDefn.getEntityDefinition().getSimpleClassName() ), false );
            if ( opDefn.getInputsInOrder( false ).isEmpty() )
            {
                sb.append( "    protected " + simpleOutputClassName + " " + methodName + "(" + ObjectQuery.class.getSimpleName() + "<" + simpleEntityName + "> query) throws "
                    + BaseException.class.getSimpleName() + "\n" );
                sb.append( "    {\n" );
                sb.append( "        /*\n" );
                sb.append( "        A default implementation, equivalent to the generic one provided by the framework,\n" );
                sb.append( "        is shown below.  You now own the implementation of this service from here on out.  Enjoy!\n" );
                sb.append( "        */\n" );
                sb.append( "        " + List.class.getSimpleName() + "<" + simpleEntityName + "> " + entitiesVariableName + " = " + PersistenceSession.class.getSimpleName()
                    + ".currentSession().getObjects(query);\n" );
                sb.append( "        return new " + DefaultReadResponse.class.getSimpleName() + "<" + simpleEntityName + ">(" + entitiesVariableName + ", query);\n" );
                sb.append( "    }\n" );
            }
            else
            {
                sb.append( "    protected " + simpleOutputClassName + " " + methodName + "(" );
                boolean addComma = false;
                for ( Attribute input : opDefn.getInputsInOrder( true ) )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( getSimpleTypeName( input, false ) + " " + input.getName() );
                    addComma = true;
                }
                if ( opDefn.isInputExpressionEnabled() )
                {
                    if ( addComma )
                    {
                        sb.append( ", " );
                    }
                    sb.append( Expression.class.getSimpleName() + " " + ADDITIONAL_INPUTS_NAME );
                    addComma = true;
                }
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( List.class.getSimpleName() + "<" + OrderBy.class.getSimpleName() + "> orderBy, " + RequestedRange.class.getSimpleName() + " range" );
                sb.append( ") throws BaseException\n" );
                sb.append( "    {\n" );
                sb.append( "        // todo implement this query\n" );
                sb.append( "        // " + List.class.getSimpleName() + "<" + simpleEntityName + "> " + entitiesVariableName + " = null;\n" );
                sb.append( "        // return new DefaultReadResponse<" + simpleEntityName + ">(" + entitiesVariableName + ");\n" );
                sb.append( "        throw new UnsupportedOperationException();\n" );
                sb.append( "    }\n" );
            }
        }
        else
        {
            sb.append( "    protected " + simpleOutputClassName + " " + methodName + "(" );
            boolean addComma = false;
            if ( !isCreate && !custom )
            {
                sb.append( simpleEntityName + " " + entityVariableName );
                addComma = true;
            }
            if ( opDefn.includesVersion() )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( Object.class.getSimpleName() + " version" );
                addComma = true;
            }
            for ( Attribute input : opDefn.getInputsInOrder( true ) )
            {
                if ( addComma )
                {
                    sb.append( ", " );
                }
                sb.append( getSimpleTypeName( input, false ) + " " + input.getName() );
                addComma = true;
            }
            sb.append( ") throws BaseException\n" );
            sb.append( "    {\n" );
            if ( !custom )
            {
                if ( opDefn instanceof ServiceDefinition && !isRead )
                {
                    if ( wasDefaultImplementation )
                    {
                        sb.append( "        /*\n" );
                        sb.append( "        A default implementation, equivalent to the generic one provided by the framework,\n" );
                        sb.append( "        is shown below.  You now own the implementation of this service from here on out.\n" );
                        sb.append( "        Any changes made to the inputs or output of this service will cause the interface and\n" );
                        sb.append( "        supporting class to be regenerated, resulting in a change to this protected method's\n" );
                        sb.append( "        signature (as declared by the superclass), resulting in compile errors.  If/when this\n" );
                        sb.append( "        happens, you will need to update this method's signature (in this class) accordingly.\n" );
                        sb.append( "\n" );
                        sb.append( "        Please remove this comment block once you understand this process.  Enjoy!\n" );
                        sb.append( "        */\n" );
                        sb.append( "\n" );
                    }

                    if ( isCreate )
                    {
                        sb.append( "        " + simpleEntityName + " " + entityVariableName + " = (" + simpleEntityName + ") " + simpleEntityName
                            + ".DEFINITION.newInstance();\n" );
                    }
                }
                // add a setter for each input parameter to create/update
                if ( isCreate || isUpdate )
                {
                    List<Attribute> inputs = opDefn.getInputsInOrder( false );
                    for ( Attribute input : inputs )
                    {
                        sb.append( "        " + entityVariableName + "." + ((AttributeDefinition) input).getSetterName() + "(" + input.getName() + ");\n" );
                    }
                    if ( inputs.isEmpty() && isUpdate && wasDefaultImplementation )
                    {
                        sb.append( "        // no inputs defined!\n" );
                    }
                }
            }
            if ( custom )
            {
                sb.append( "        /*\n" );
                sb.append( "        You now own the implementation of this service from here on out.  Any changes made\n" );
                sb.append( "        to the inputs or output of this service will cause the interface and supporting class\n" );
                sb.append( "        to be regenerated, resulting in a change to this protected method's signature (as\n" );
                sb.append( "        declared by the superclass), resulting in compile errors.  If/when this happens, you\n" );
                sb.append( "        will need to update this method's signature (in this class) accordingly.\n" );
                sb.append( "\n" );
                sb.append( "        Please remove this comment block once you understand this process.  Enjoy!\n" );
                sb.append( "        */\n" );
                sb.append( "        throw new UnsupportedOperationException();\n" );
            }
            else if ( opDefn instanceof ServiceDefinition )
            {
                // handle code for create, update, and delete 
                switch ( ((ServiceDefinition) opDefn).getType() )
                {
                    case CREATE:
                        sb.append( "        return " + entityVariableName + ";\n" );
                        break;
                    case UPDATE:
                        break;
                    case DELETE:
                        if ( opDefn.getEntityDefinition().isInterface() )
                        {
                            sb.append( "        PersistenceSession.currentSession().delete((Entity) " + entityVariableName + ");\n" );
                        }
                        else
                        {
                            sb.append( "        PersistenceSession.currentSession().delete(" + entityVariableName + ");\n" );
                        }
                        break;
                    default:
                        throw new BaseRuntimeException();
                }
            }
            else
            {
                // handle code for actions
                sb.append( "        // todo implement this action\n" );
                sb.append( "        throw new UnsupportedOperationException();\n" );
            }
            sb.append( "    }\n" );
        }
        if ( isRead && !custom )
        {
            sb.append( "\n" );
            sb.append( "    @Override\n" );
            sb.append( "    public " + simpleEntityName + " findByKey(Object identity, boolean applyRowLevelSecurity) throws " + NoSuchObjectException.class.getSimpleName()
                + "\n" );
            sb.append( "    {\n" );
            sb.append( "        /*\n" );
            sb.append( "        Entities backed by JPA or custom EntityManagers should not need to do anything special here.\n" );
            sb.append( "        If your entity is fetched exclusively by services, however, then you must provide an implementation\n" );
            sb.append( "        for this method.  The default implementation simply delegates the fetch to whatever EntityManager\n" );
            sb.append( "        has been registered for this type of entity.\n" );
            sb.append( "\n" );
            sb.append( "        Please remove this comment block once you understand this process.  Enjoy!\n" );
            sb.append( "        */\n" );
            sb.append( "        return super.findByKey(identity, applyRowLevelSecurity);\n" );
            sb.append( "    }\n" );
        }
        sb.append( "}" );

        File f = new File( srcDir, opDefn.getClassName().replace( '.', '/' ) + ".java" );
        FileUtil.write( f, sb.toString(), true );
    }

    @SuppressWarnings( "serial" )
    private static final class OverwriteExistingImplementationDialog extends WarningDialog
    {
        private File _srcDir;
        private OperationDefinition _opDefn;
        private boolean _wasDefaultImplementation;

        public OverwriteExistingImplementationDialog( File srcDir, OperationDefinition opDefn, boolean wasDefaultImplementation )
        {
            super( WorkbenchMessages.OVERWRITE_IMPLEMENTATION, WorkbenchMessages.OVERWRITE_IMPLEMENTATION_EXPLANATION, Buttons.OK_CANCEL );
            _srcDir = srcDir;
            _opDefn = opDefn;
            _wasDefaultImplementation = wasDefaultImplementation;
            setOkayText( WorkbenchMessages.OVERWRITE );
            setCancelText( WorkbenchMessages.PRESERVE_EXISTING );
        }

        @Override
        protected void doOkay()
        {
            try
            {
                generateImpl( _srcDir, _opDefn, _wasDefaultImplementation );
                super.doOkay();
                Acknowledgement.show( UIMessages.DONE );
            }
            catch ( FileException e )
            {
                new ErrorDialog( e ).setVisible( true );
            }
        }
    }
}
