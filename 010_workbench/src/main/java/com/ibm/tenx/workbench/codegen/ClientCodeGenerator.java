package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generates client-side source code for a service.
 */
public class ClientCodeGenerator
{

	// maps the entity to its attributes -- the hashset is ordered
	private Map<EntityDefinition, LinkedHashSet<Attribute>> s_attributesByEntity = new HashMap<EntityDefinition, LinkedHashSet<Attribute>>();

	/**
	 * Generates client-side source for the given service.
	 *
	 * @param opDefn The service.
	 */
	public void generateCode(OperationDefinition opDefn)
	{
		if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCustom())
			return;
		try
		{
			if (opDefn.isExposedAsWebService() &&
					opDefn.getRepository().getDefaultProperties().shouldGenerateWebServiceClientClasses())
			{
				File clientSrcDir = new File(WorkbenchProperties.getClientSourceDirectory());
				generateClient(clientSrcDir, opDefn);
				File exampleClass = new File(clientSrcDir, opDefn.getClientExampleClassName().replace('.', '/') + ".java");
				if (!exampleClass.exists())
					generateClientExample(clientSrcDir, opDefn);
				generatePackageInfo(clientSrcDir, opDefn);

			}
		}
		catch (FileException e)
		{
			new ErrorDialog(e).setVisible(true);
		}
		catch (BaseException e)
		{
			new ErrorDialog(e).setVisible(true);
		}
	}

	/**
	 * Generates client-side request class source for the given service.
	 *
	 * @param srcDir The root source directory in which to create the file.
	 * @param opDefn The service definition for which to generate the request class.
	 * @throws FileException if an I/O error occurs.
	 */
	protected void generateClient(File srcDir, OperationDefinition opDefn) throws FileException
	{
		String pkgName = opDefn.getClientPackage();
		String className = opDefn.getClientClassName();
		String entityName = getSimpleClassName(opDefn.getEntityDefinition());
		String superClass = "Entity";
		String simpleClassName = ClassUtil.getSimpleName(className);
		String extendsClass = "com.ibm.tenx.ws.client.ServiceRequest";

		boolean isRead = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead();
		boolean isUpdate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isUpdate();
		boolean isCreate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate();
		boolean isAction = opDefn instanceof ActionDefinition;

		// get all attribute names
		s_attributesByEntity.clear();
		determineAttributesForEntities(opDefn.getEntityDefinition(), s_attributesByEntity);

		// collect the attributes of entities returned by actions
		List<ActionDefinition> actions = opDefn.getEntityDefinition().getActions(true, false);
		Set<EntityDefinition> actionOutput = new LinkedHashSet<EntityDefinition>();
		if (actions != null && !actions.isEmpty())
		{
			for (ActionDefinition act : actions)
			{
				if (act.getOutput() instanceof EntityDefinition)
				{
					EntityDefinition outputDef = (EntityDefinition) act.getOutput();
					if (!outputDef.equals(opDefn.getEntityDefinition()) && !actionOutput.contains(outputDef))
					{
						addAttributesFromReadServiceOfActionEntityOutput(outputDef, s_attributesByEntity);
						actionOutput.add(outputDef);
					}
				}
			}
		}

		extendsClass = determineSuperRequestClass(opDefn, entityName, extendsClass, isRead);

		Set<String> imports = new LinkedHashSet<String>();
		if (isRead)
			imports.add("com.ibm.tenx.ws.client.ReadRequest");
		else if (opDefn instanceof ActionDefinition)
		{
			if (((ActionDefinition) opDefn).getOutput() instanceof EntityDefinition)
			{
				imports.add("com.ibm.tenx.ws.client.ActionRequestWithEntityOutput");
			}
			else
				imports.add(extendsClass);
		}
		else
			imports.add(extendsClass);

		List<String> importList = new ArrayList<String>(imports);

		determineImportsForRequest(srcDir, opDefn, pkgName, importList);
		Collections.sort(importList);
		StringBuffer request = new StringBuffer();

		initializeRequestClass(opDefn, pkgName, simpleClassName, extendsClass, isRead, isUpdate, isCreate, isAction,
				importList, request);

		boolean hasConstants = false;

		List<Attribute> inputs = opDefn.getInputsInOrder(true);
		if (isRead)
		{
			List<Attribute> exposedAttributes = ((ServiceDefinition) opDefn).getExposedAttributes();

			if (!inputs.isEmpty())
			{
				Collections.sort(inputs);
				for (Attribute input : inputs)
				{
					if (!exposedAttributes.contains(input))
						exposedAttributes.add(input);
				}
			}

			// fall back to the entity's attributes when nothing is exposed
			exposedAttributes = addEntityAttributesIfNecessary(opDefn, exposedAttributes);

			// sort a copy of the list
			exposedAttributes = new ArrayList<Attribute>(exposedAttributes);
			Collections.sort(exposedAttributes);
			hasConstants = addAttributesToReadRequest(srcDir, opDefn, pkgName, entityName, superClass, request,
					hasConstants, exposedAttributes);

			addNewInstanceImplementationForRequest(request, exposedAttributes);
		}
		else
		{
			Collections.sort(inputs);
			hasConstants = addAttributesForRequests(srcDir, opDefn, pkgName, request, hasConstants, inputs, entityName);

			if (opDefn instanceof ActionDefinition
					&& ((ActionDefinition) opDefn).getOutput() instanceof EntityDefinition)
			{
				EntityDefinition entity = (EntityDefinition) ((ActionDefinition) opDefn).getOutput();

				// attributes of the action's output entity
				List<Attribute> exposedAttributes = new ArrayList<Attribute>(s_attributesByEntity.get(entity));
				addNewInstanceImplementationForRequest(request, exposedAttributes);

				addFinalMethodsForActionRequestWithEntityOutput(getSimpleClassName(entity), request);
			}

		}

		if (hasConstants)
			request.append("\n");

		request.append("    /**\n");
		request.append("     * Constructs a new " + simpleClassName + " configured to execute against the given base URL.\n");
		request.append("     *\n");
		request.append("     * @param baseURL The baseURL for the request\n");
		request.append("     */\n");

		request.append("    public " + simpleClassName + "(" + String.class.getSimpleName() + " baseURL)\n");
		request.append("    {\n");
		request.append("        super(baseURL);\n");
		if (opDefn instanceof ServiceDefinition && opDefn.getMediaType() != null && !isRead
				&& !((ServiceDefinition) opDefn).isDefault())
		{
			request.append("        setHeader(HttpHeader.ACCEPT, \"" + opDefn.getMediaType() + "\");\n");
		}
		request.append("    }\n");

		for (Attribute input : opDefn.getInputsInOrder(true))
		{
			addMethodsForCreateAndUpdateRequest(request, input, opDefn);
		}

		if (isRead)
			addFinalMethodsForReadRequest(entityName, request);

		if (isCreate)
			addFinalMethodsForCreateRequest(entityName, request);

		request.append("}");

		File f = new File(srcDir, className.replace('.', '/') + ".java");
		FileUtil.write(f, request.toString(), true);

		generatePojo(srcDir, opDefn);
	}

	private void generateClientConstants(File srcDir, OperationDefinition opDefn, String pkgName, Attribute attribute)
			throws FileException
	{

		if (attribute.getName().indexOf(".") != -1)
		{
			return;
		}

		String constantsClassName;
		if (attribute.isDerived())
		{
			constantsClassName = StringUtil.createJavaIdentifier(
					getAttributeName(attribute.getDerivedFromAttribute(false), opDefn), true);
		}
		else
		{
			constantsClassName = StringUtil.createJavaIdentifier(getAttributeName(attribute, opDefn), true);
		}
		String simpleConstantsClassName = ClassUtil.getSimpleName(constantsClassName);
		StringBuffer sb = new StringBuffer();

		sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
		sb.append("package " + pkgName + ";\n");
		sb.append("\n");
		sb.append("/**\n");
		sb.append(" * Constants for use with the " + getOperationName(opDefn) + " request.\n");
		sb.append(" */\n");
		sb.append("public enum " + constantsClassName + "\n");
		sb.append("{\n");

		String simpleClassName = ClassUtil.getSimpleName(attribute.getType().getClassName(), true);
		if (simpleClassName.equals("boolean"))
		{
			simpleClassName = "String";
		}

		List<ConstrainedValue> values = attribute.getConstrainedValues();

		StringBuffer newInstance = new StringBuffer();
		boolean hasIfAlready = false;

		List<String> constantNames = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++)
		{
			ConstrainedValue constrainedValue = values.get(i);

			String constantName = StringUtil.createConstant(constrainedValue.getDisplay(false));
			if (constantNames.contains(constantName))
				constantName = CodeGenerator.getNonConflictingOutputVariableName(constantName, constantNames);

			constantNames.add(constantName);
			String codeValue = constrainedValue.getCode();
			String displayName = constrainedValue.getDisplay();

			if (attribute.isBoolean())
			{
				if (constrainedValue.isTrueValue())
				{
					codeValue = "true";
				}
				else
				{
					codeValue = "false";
				}
			}

			sb.append("    /**\n");
			sb.append("     *" + constrainedValue.getDisplay(false) + "\n");
			sb.append("     */\n");
			sb.append("    " + constantName + "(");
			if (attribute.isNumeric())
			{
				if (i != values.size() - 1)
				{
					sb.append(codeValue + ", \"" + displayName + "\"),\n\n");
				}
				else
				{
					sb.append(codeValue + ", \"" + displayName + "\");\n\n");
				}
			}
			else
			{
				if (i != values.size() - 1)
				{
					sb.append("\"" + codeValue + "\", \"" + displayName + "\"),\n\n");
				}
				else
				{
					sb.append("\"" + codeValue + "\", \"" + displayName + "\");\n\n");
				}
			}
			String begin = "if";
			if (!hasIfAlready)
			{
				hasIfAlready = true;
			}
			else
			{
				begin = "else if";
			}
			if (begin.equals("else if"))
			{
				newInstance.append("        " + begin + "(codeOrDisplay.equals(\"" + codeValue + "\"))\n");
				newInstance.append("        {\n");
				newInstance.append("            return " + constantName + ";\n");
				newInstance.append("        }\n");
				newInstance.append("        " + begin + "(codeOrDisplay.equals(\"" + displayName + "\"))\n");
				newInstance.append("        {\n");
				newInstance.append("            return " + constantName + ";\n");
				newInstance.append("        }\n");
			}
			else
			{
				newInstance.append("        " + begin + "(codeOrDisplay.equals(\"" + codeValue + "\"))\n");
				newInstance.append("        {\n");
				newInstance.append("            return " + constantName + ";\n");
				newInstance.append("        }\n");
				newInstance.append("        else if (codeOrDisplay.equals(\"" + displayName + "\"))\n");
				newInstance.append("        {\n");
				newInstance.append("            return " + constantName + ";\n");
				newInstance.append("        }\n");
			}
		}

		String packageString = "package " + pkgName + ";\n";
		int packageIndex = sb.indexOf(packageString);

		sb.insert(packageIndex + packageString.length(),
				"\nimport com.ibm.tenx.ws.client.WebServiceException;\n\n");

		newInstance.append("        else\n");
		newInstance.append("        {\n");
		newInstance.append("            throw new WebServiceException(codeOrDisplay + \" is not a valid "
				+ constantsClassName + "\");\n");
		newInstance.append("        }\n");

		sb.append("\n");
		sb.append("    /**\n");
		sb.append("     *\n");
		sb.append("     *The code for the " + constantsClassName + ".\n");
		sb.append("     */\n");
		sb.append("    public " + simpleClassName + " _code;\n\n");
		sb.append("    public " + String.class.getSimpleName() + " _display;\n\n");
		sb.append("    private " + constantsClassName + "(" + simpleClassName + " code,  String display)\n");
		sb.append("    {\n");
		sb.append("        _code = code;\n");
		sb.append("        _display = display;\n");
		sb.append("    }\n\n");

		sb.append("    /**\n");
		sb.append("     *\n");
		sb.append("     * Returns the corresponding " + constantsClassName
				+ " enumeration constant for the given code.\n");
		sb.append("     *\n");
		sb.append("     */\n");
		sb.append("    public static " + constantsClassName + " newInstance(String codeOrDisplay)\n");
		sb.append("    {\n");
		sb.append(newInstance);
		sb.append("    }\n\n");

		sb.append("    /**\n");
		sb.append("     *\n");
		sb.append("     *Prints the code of the " + constantsClassName + ".\n");
		sb.append("     */\n");
		sb.append("    @Override\n");
		sb.append("    public String toString()\n");
		sb.append("    {\n");
		sb.append("        return \"\"+getCode();\n");
		sb.append("    }\n\n");

		sb.append("    /**\n");
		sb.append("     *\n");
		sb.append("     *Returns the code of the " + constantsClassName + ".\n");
		sb.append("     */\n");
		sb.append("    public " + simpleClassName + " getCode()\n");
		sb.append("    {\n");
		sb.append("        return _code;\n");
		sb.append("    }\n\n");

		sb.append("    /**\n");
		sb.append("     *\n");
		sb.append("     *Returns the display of the " + constantsClassName + ".\n");
		sb.append("     */\n");
		sb.append("    public String getDisplay()\n");
		sb.append("    {\n");
		sb.append("        return _display;\n");
		sb.append("    }\n\n");
		sb.append("}");

		File f = new File(srcDir, pkgName.replace('.', '/') + "/" + simpleConstantsClassName + ".java");

		FileUtil.write(f, sb.toString(), true);
	}

	/**
	 * Generates client-side example request class source for the given service.
	 *
	 * @param srcDir The root source directory in which to create the file.
	 * @param opDefn The service definition for which to generate the example request class.
	 * @throws FileException if an I/O error occurs.
	 */
	protected void generateClientExample(File srcDir, OperationDefinition opDefn) throws FileException
	{
		String pkgName = opDefn.getClientPackage();
		String className = opDefn.getClientExampleClassName();
		String simpleClassName = ClassUtil.getSimpleName(className);
		String entityName = getSimpleClassName(opDefn.getEntityDefinition());

		StringBuffer baseURL = new StringBuffer();
		baseURL.append(WebAppContext.currentWebAppContext().getContextURL().toExternalForm());
		baseURL.append("svc");

		baseURL.append(opDefn.getEntityDefinition().getURI());
		if (opDefn instanceof ServiceDefinition)
		{
			switch (((ServiceDefinition) opDefn).getType())
			{
				case UPDATE:
				case DELETE:
					baseURL.append("101");
					break;
				default:
					break;
			}
		}
		else
		{
			baseURL.append("101/actions/");
			baseURL.append(((ActionDefinition) opDefn).getUriName());
		}

		Set<String> imports = new LinkedHashSet<String>();
		List<String> importList = new ArrayList<String>(imports);
		Collections.sort(importList);
		StringBuffer example = new StringBuffer();
		example.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
		example.append("package " + pkgName + ";\n");
		example.append("\n");

		addImportsToExampleClass(opDefn, importList, example);
		initializeExampleClass(opDefn, simpleClassName, baseURL, example);
		String collectionName = "";
		String noCollectionName = "";
		if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead())
		{
			List<Attribute> exposedAttributes = ((ServiceDefinition) opDefn).getExposedAttributes();
			for (Attribute exposedAttribute : exposedAttributes)
			{
				String name = getAttributeName(exposedAttribute, opDefn).toLowerCase();
				if (exposedAttribute.isCollection())
				{
					collectionName = name;
					continue;
				}
				noCollectionName = name;
			}

			example.append("        // where clause\n");
			example.append("        // request.setWhere(" + entityName + ".ID.isEqualTo(0).or(" + entityName
					+ ".ID.isEqualTo(1)));\n\n");

			example.append("        // order by\n");

			example.append("        //request.setOrderBy(" + entityName + ".ID);\n\n");

			example.append("        // range\n");
			example.append("        request.setRange(0, 9);\n");
		}
		else
		{
			boolean addComment = true;
			int collectionNumber = 1;
			int entityNumber = 1;
			List<String> dotName = new ArrayList<String>();
			for (Attribute input : opDefn.getInputsInOrder(true))
			{
				if (addComment)
				{
					example.append("\n");
					example.append("        // populate the request\n");
					addComment = false;
				}

				if (input.isCollection())
				{
					if (input.getName().indexOf(".") != -1)
					{
						String name = input.getAttributes(true).get(0).getName().toLowerCase();
						if (!dotName.contains(name))
						{
							populateCreateUpdateExampleForCollectionAttributes(example, input, collectionNumber, opDefn);
							dotName.add(name);
						}
					}
					else
					{
						populateCreateUpdateExampleForCollectionAttributes(example, input, collectionNumber, opDefn);
					}

					collectionNumber++;
					continue;
				}

				if (input.getType() instanceof EntityDefinition)
				{
					if (input.getName().indexOf(".") != -1)
					{
						String name = input.getAttributes(true).get(0).getName().toLowerCase();
						if (!dotName.contains(name))
						{
							populateCreateUpdateExampleForEntityAttributes(example, input, entityNumber, opDefn);
							dotName.add(name);
						}
					}
					else
					{
						populateCreateUpdateExampleForEntityAttributes(example, input, entityNumber, opDefn);
					}
					entityNumber++;
					continue;
				}

				if (input.getName().indexOf(".") == -1 && input.isRequired())
					populateCreateAndUpdateExampleForPrimitiveAttributes(example, input, opDefn);
			}
		}

		if (opDefn.requiresVersion())
			example.append("        request.setValue(\"version\", 1);\n");

		example.append("\n");
		example.append("        try\n");
		example.append("        {\n");

		if (opDefn instanceof ServiceDefinition)
		{
			fillInTryBlockForServiceRequestExample(opDefn, entityName, example, collectionName, noCollectionName);
		}
		else
		{
			example.append("            String response = request.executeRequest().toString();\n");
			example.append("            s_log.info(response);\n");
			example.append("        }\n");
		}

		example.append("        catch (WebServiceException e)\n");
		example.append("        {\n");
		example.append("            s_log.log(Level.SEVERE, \"Error during request execution\", e);\n");
		example.append("            System.exit(-1);\n");
		example.append("        }\n");
		example.append("    }\n");
		example.append("}");

		File f = new File(srcDir, className.replace('.', '/') + ".java");

		FileUtil.write(f, example.toString(), true);
	}

	/**
	 * Generates package-info for each package.
	 *
	 * @param srcDir The root source directory in which to create the file.
	 * @param opDefn The service definition for which to generate the package-info.java class.
	 * @throws FileException if an I/O error occurs.
	 */
	protected void generatePackageInfo(File srcDir, OperationDefinition opDefn) throws FileException
	{
		File f = new File(srcDir, opDefn.getClientPackage().replace('.', '/') + "/package-info.java");
		if (!f.exists())
		{
			StringBuffer sb = new StringBuffer();
			sb.append("/**\n");
			sb.append(" *\n");
			sb.append(" * SDK for " + getTypeName(opDefn.getEntityDefinition()) + "Web Services. \n");
			sb.append(" * This package contains the SDK classes for execution of  "
					+ getTypeName(opDefn.getEntityDefinition()) + " Web Services.\n");
			sb.append(" * Developer can refer to the example classes for usage of the SDK.\n");
			sb.append(" *\n");
			sb.append(" */\n");
			sb.append("package " + opDefn.getClientPackage() + ";\n");

			FileUtil.write(f, sb.toString(), true);
		}
	}

	private void generatePojo(File srcDir, OperationDefinition opDefn) throws FileException
	{
		String pkgName = opDefn.getClientPackage();
		String className = opDefn.getClientClassName();
		String entityName = getSimpleClassName(opDefn.getEntityDefinition());
		String superClass = "Entity";
		ClassUtil.getSimpleName(className);

		StringBuffer pojo = new StringBuffer();
		pojo.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
		pojo.append("package " + pkgName + ";\n");
		pojo.append("\n");
		pojo.append("import com.ibm.tenx.ws.client.Attribute;\n");
		pojo.append("import com.ibm.tenx.ws.client.Entity;\n");

		List<Attribute> exposedAttributes = new ArrayList<Attribute>(s_attributesByEntity.get(opDefn.getEntityDefinition()));

		if (containsCollectionOrEntity(exposedAttributes))
			pojo.append("import com.ibm.tenx.ws.client.Relationship;\n");

		if (containsSimpleDateAttribute(exposedAttributes))
			pojo.append("import com.ibm.tenx.ws.client.SimpleDateAttribute;\n");

		addImportsToPojo(pojo, exposedAttributes);

		initializePojo(srcDir, opDefn, pkgName, entityName, superClass, pojo, exposedAttributes);

		addMethodsToPojo(srcDir, opDefn, pkgName, pojo, false, exposedAttributes, entityName);

		// only needed when a related entity refers back to this entity
		if (needsToAddNewInstanceMethodToPojo(opDefn.getEntityDefinition(), exposedAttributes))
			addNewInstanceMethodsToPojo(pojo, exposedAttributes, new ArrayList<String>());

		addToStringMethodToPojo(entityName, pojo);

		pojo.append("}");

		File pojoFile = new File(srcDir, opDefn.getClientPackage().replace('.', '/') + "/" + entityName + ".java");

		FileUtil.write(pojoFile, pojo.toString(), true);
	}

	private void generateRelatedPojo(File srcDir, OperationDefinition opDefn, String pkgName, Attribute input)
			throws FileException
	{
		StringBuffer pojo = new StringBuffer();

		String pojoName = "";

		if (input.isDerived())
		{
			if (input.getName().indexOf(".") != -1)
			{
				Attribute att = input.getAttributes(true).get(0);
				if (att.isCollection())
					pojoName = ClassUtil.getSimpleName(att.getElementType().getClassName(), true);
				else
					pojoName = ClassUtil.getSimpleName(att.getType().getClassName(), true);
			}
			else if (input.isCollection())
				pojoName = ClassUtil.getSimpleName(input.getDerivedFromAttribute(false).getElementType().getClassName(),
						true);
			else
				pojoName = ClassUtil.getSimpleName(input.getDerivedFromAttribute(false).getType().getClassName(), true);
		}
		else
		{
			if (input.getName().indexOf(".") != -1)
			{
				Attribute att = input.getAttributes(true).get(0);
				if (att.isCollection())
					pojoName = ClassUtil.getSimpleName(att.getElementType().getClassName(), true);
				else
					pojoName = ClassUtil.getSimpleName(att.getType().getClassName(), true);
			}
			else if (input.isCollection())
				pojoName = ClassUtil.getSimpleName(input.getElementType().getClassName(), true);
			else
				pojoName = ClassUtil.getSimpleName(input.getType().getClassName(), true);
		}
		pojoName = pojoName.replaceAll(" ", "");

		pojo.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
		pojo.append("package " + pkgName + ";\n");
		pojo.append("\n");
		pojo.append("import com.ibm.tenx.ws.client.Attribute;\n");
		pojo.append("import com.ibm.tenx.ws.client.Entity;\n");
		List<Attribute> exposedAttributes = null;

		// determine the exposed attributes
		exposedAttributes = determineExposedAttributesForRelatedPojo(input, exposedAttributes);

		List<String> importList = new ArrayList<String>();
		addImportsToRelatedPojo(pojo, exposedAttributes, importList);

		initializeRelatedPojo(input, pojo, pojoName, exposedAttributes, opDefn);

		addMethodsToRelatedPojo(srcDir, opDefn, pkgName, pojo, exposedAttributes, pojoName);

		addToStringMethodToPojo(pojoName, pojo);

		pojo.append("}\n");

		File f = new File(srcDir, opDefn.getClientPackage().replace('.', '/') + "/" + pojoName + ".java");

		FileUtil.write(f, pojo.toString(), true);

		generateOtherRelatedPojo(srcDir, opDefn, pkgName, exposedAttributes);
	}

	private void generateOtherRelatedPojo(File srcDir, OperationDefinition opDefn, String pkgName,
			List<Attribute> exposedAttributes) throws FileException
	{
		for (Attribute exposedAttribute : exposedAttributes)
		{
			if (exposedAttribute instanceof AttributeChain)
				exposedAttribute = exposedAttribute.getAttributes(false).get(0);

			if (exposedAttribute.isCollection())
			{
				String name = "";
				if (exposedAttribute.isDerived())
					name = ClassUtil.getSimpleName(exposedAttribute.getDerivedFromAttribute(false).getElementType()
							.getClassName());
				else
					name = ClassUtil.getSimpleName(exposedAttribute.getElementType().getClassName());
				name = name.replaceAll(" ", "").trim();
				File exampleClass = new File(srcDir, opDefn.getClientPackage().replace('.', '/') + "/" + name + ".java");
				if (!exampleClass.exists())
				{
					generateRelatedPojo(srcDir, opDefn, pkgName, exposedAttribute);
				}
			}
			else if (exposedAttribute.getType() instanceof EntityDefinition)
			{
				String name = "";
				if (exposedAttribute.isDerived())
					name = ClassUtil.getSimpleName(exposedAttribute.getDerivedFromAttribute(false).getType()
							.getClassName());
				else
					name = ClassUtil.getSimpleName(exposedAttribute.getType().getClassName());
				name = name.replaceAll(" ", "").trim();
				File exampleClass = new File(srcDir, opDefn.getClientPackage().replace('.', '/') + "/" + name + ".java");
				if (!exampleClass.exists())
				{
					generateRelatedPojo(srcDir, opDefn, pkgName, exposedAttribute);
				}
			}
		}
	}

	private void addMethodsToRelatedPojo(File srcDir, OperationDefinition opDefn, String pkgName, StringBuffer pojo,
			List<Attribute> exposedAttributes, String pojoName) throws FileException
	{
		List<String> dotString = new ArrayList<String>();
		List<String> methodSuffixes = new ArrayList<String>();
		for (Attribute def : exposedAttributes)
		{
			if (def.getName().indexOf(".") != -1)
			{
				if (def.getAttributes(true).get(0).isCollection())
				{
					addCollectionMethods(pojo, def, dotString, methodSuffixes, pojoName, opDefn);
				}
				else if (def.getAttributes(true).get(0).getType() instanceof EntityDefinition)
				{
					addEntityMethods(pojo, def, dotString, methodSuffixes, pojoName, opDefn);
				}
			}
			else if (def.isCollection())
			{
				addCollectionMethods(pojo, def, dotString, methodSuffixes, pojoName, opDefn);
			}
			else if (def.getType() instanceof EntityDefinition)
			{
				addEntityMethods(pojo, def, dotString, methodSuffixes, pojoName, opDefn);
			}
			else if (def.getName().indexOf(".") == -1)
			{
				addPrimitiveMethods(srcDir, opDefn, pkgName, pojo, def, pojoName);
			}

			if (def.isConstrained())
			{
				generateClientConstants(srcDir, opDefn, pkgName, def);
			}
			if (def.getName().indexOf(".") == -1 && def.isDerived())
			{
				Attribute derived = def.getDerivedFromAttribute(false);
				if (derived.isConstrained())
				{
					generateClientConstants(srcDir, opDefn, pkgName, derived);
				}
			}
		}
		addNewInstanceMethodsToPojo(pojo, exposedAttributes, new ArrayList<String>());
	}

	private void initializeRelatedPojo(Attribute input, StringBuffer pojo, String pojoName,
			List<Attribute> exposedAttributes, OperationDefinition opDefn)
	{
		pojo.append("\n");
		pojo.append("/////////////////////////////////////////////////////////////////////\n");
		pojo.append("// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH\n");
		pojo.append("// Do not edit this class by hand as your changes will not be preserved\n");
		pojo.append("/////////////////////////////////////////////////////////////////////\n");
		pojo.append("/**\n");
		pojo.append(" * This class represents a " + pojoName + "\n");
		pojo.append(" */\n");
		pojo.append("public class " + pojoName + " extends Entity\n");
		pojo.append("{\n");
		StringBuffer constructor = new StringBuffer();

		constructor.append("    /**\n");
		constructor.append("     * Constructs a new " + pojoName + ".\n");
		constructor.append("     */\n");

		constructor.append("    public " + pojoName + "()\n");
		constructor.append("    {\n");

		List<String> dotString = new ArrayList<String>();
		for (Attribute def : exposedAttributes)
		{
			String constantName = StringUtil.createConstant(getAttributeName(def, opDefn));
			constantName = constantName.replaceAll(" ", "");

			String defName = def.getName();

			if (dotString.contains(defName.toLowerCase()))
				continue;

			if ((def.isCollection() && defName.indexOf(".") == -1)
					|| defName.indexOf(".") == -1 && def.isDerived() && def.getDerivedFromAttribute(false).isCollection())
			{
				if (dotString.size() != 0)
				{
					if (dotString.contains(defName.toLowerCase()))
						continue;
				}
				MappingType type = def.getMappingType();
				if (def.isDerived())
				{
					type = def.getDerivedFromAttribute(false).getMappingType();
				}

				String attDescription = getAttributeDescription(pojoName, def, opDefn);

				pojo.append("    /**\n");
				pojo.append("     * " + attDescription + "\n");
				pojo.append("     */\n");
				pojo.append("    public static final Attribute " + constantName + " = new Attribute(\"" + defName
						+ "\", Relationship." + type + ");\n\n");

				dotString.add(defName.toLowerCase());
			}
			else if (defName.indexOf(".") == -1)
			{
				String attDescription = getAttributeDescription(pojoName, def, opDefn);
				pojo.append("    /**\n");
				pojo.append("     * " + attDescription + "\n");
				pojo.append("     */\n");
				if (def.getType() instanceof EntityDefinition)
				{
					MappingType type = def.getMappingType();
					if (def.isDerived())
					{
						type = def.getDerivedFromAttribute(false).getMappingType();
					}

					pojo.append("    public static final Attribute " + constantName + " = new Attribute(\"" + defName
							+ "\", Relationship." + type + ");\n\n");

					dotString.add(defName.toLowerCase());
				}
				else
				{
					Type type = def.getType();
					if (def.isDerived())
					{
						type = def.getDerivedFromAttribute(false).getType();
					}
					if (type == SimpleType.SIMPLE_DATE)
						pojo.append("    public static final Attribute " + constantName
								+ " = new SimpleDateAttribute(\"" + defName + "\");\n\n");
					else
						pojo.append("    public static final Attribute " + constantName + " = new Attribute(\"" + defName
								+ "\");\n\n");
				}
			}
			else if (defName.indexOf(".") != -1)
			{
				Attribute subAttr = def.getAttributes(true).get(0);
				
				String subAttrName = subAttr.getName();

				if (!dotString.contains(subAttrName.toLowerCase()))
				{

					String constant = StringUtil.createConstant(getAttributeName(subAttr, opDefn));

					MappingType type = def.getAttributes(true).get(0).getMappingType();

					String attDescription = getAttributeDescription(pojoName, def, opDefn);

					pojo.append("    /**\n");
					pojo.append("     * " + attDescription + "\n");
					pojo.append("     */\n");

					pojo.append("    public static final Attribute " + constant + " = new Attribute(\"" + subAttrName
							+ "\", Relationship." + type + ");\n\n");
				}
				dotString.add(subAttrName.toLowerCase());
			}

		}

		pojo.append("    /**\n");
		pojo.append("     * Internal use only.\n");
		pojo.append("     */\n");
		pojo.append("    public static final Attribute REQUEST_USERNAME = new Attribute(\"requestUsername\");\n\n");

		pojo.append("    /**\n");
		pojo.append("     * Internal use only.\n");
		pojo.append("     */\n");
		pojo.append("    public static final Attribute REQUEST_PASSWORD = new Attribute(\"requestPassword\");\n");

		MappingType type = input.getMappingType();
		boolean isCollection = input.isCollection();
		if (input.getName().indexOf(".") != -1)
		{
			type = input.getAttributes(true).get(0).getMappingType();
			isCollection = input.getAttributes(true).get(0).isCollection();
		}
		constructor.append("       super(Relationship." + type + ");\n");
		constructor.append("       setIsCollection(" + isCollection + ");\n");
		constructor.append("    }\n");

		pojo.append("\n");
		pojo.append(constructor);
		pojo.append("\n");
	}

	private static void addImportsToRelatedPojo(StringBuffer pojo, List<Attribute> exposedAttributes,
			List<String> importList)
	{
		for (Attribute def : exposedAttributes)
		{
			// add list import
			if (containsCollectionOrEntity(Arrays.asList(def)))
			{
				if (!importList.contains(List.class.getCanonicalName()))
					importList.add(List.class.getCanonicalName());
			}
			else
			// add import for certain attribute types
			if (def.getType().getClassName().indexOf(".") != -1 && !def.getType().getClassName().startsWith("java.lang.")
					&& !def.getType().getClassName().startsWith("com.ibm")
					&& !importList.contains(def.getType().getClassName()))
			{
				importList.add(def.getType().getClassName());
			}
			if (def.isCurrencyValue() && !(def instanceof AttributeChain)
					&& !importList.contains("com.ibm.tenx.ws.client.CurrencyValue"))
			{
				importList.add("com.ibm.tenx.ws.client.CurrencyValue");
			}
		}

		Collections.sort(importList);
		for (String s : importList)
		{
			pojo.append("import " + s + ";\n");
		}
		pojo.append("import com.ibm.tenx.ws.client.Relationship;\n");

		if (containsSimpleDateAttribute(exposedAttributes))
			pojo.append("import com.ibm.tenx.ws.client.SimpleDateAttribute;\n");
	}

	private List<Attribute> determineExposedAttributesForRelatedPojo(Attribute input, List<Attribute> exposedAttributes)
	{
		EntityDefinition entity = null;
		if (input.isDerived())
		{
			if (input.getName().indexOf(".") != -1)
			{
				Attribute att = input.getAttributes(true).get(0);
				if (att.isCollection())
				{
					entity = att.getElementType();
				}
				else
				{
					entity = (EntityDefinition) att.getType();
				}
			}
			else if (input.isCollection())
			{
				entity = input.getDerivedFromAttribute(false).getElementType();
			}
			else
			{
				entity = (EntityDefinition) input.getDerivedFromAttribute(false).getType();
			}
		}
		else
		{
			if (input.getName().indexOf(".") != -1)
			{
				Attribute att = input.getAttributes(true).get(0);
				if (att.isCollection())
				{
					entity = att.getElementType();
				}
				else
				{
					entity = (EntityDefinition) att.getType();
				}
			}
			else if (input.isCollection())
				entity = input.getElementType();
			else
				entity = (EntityDefinition) input.getType();
		}
		if (s_attributesByEntity.containsKey(entity))
		{
			exposedAttributes = new ArrayList<Attribute>(s_attributesByEntity.get(entity));
		}
		else
		{
			ServiceDefinition readService = entity.getDefaultReadServiceDefinition();
			ServiceDefinition createService = entity.getDefaultCreateServiceDefinition();
			if (readService != null)
			{
				exposedAttributes = readService.getExposedAttributes();
				if (createService != null)
					addAttributesFromCreateOrUpdateService(exposedAttributes, createService.getInputsInOrder(true));
			}
			else if (createService != null)
			{
				exposedAttributes = createService.getInputsInOrder(true);
			}
		}

		if (exposedAttributes == null || exposedAttributes.isEmpty())
		{
			ArrayList<Attribute> attributes = new ArrayList<Attribute>();
			for (Attribute at : entity.getAttributes())
			{
				attributes.add(at);
			}
			exposedAttributes = new ArrayList<Attribute>(attributes);
		}
		return exposedAttributes;
	}

	private boolean needsToAddNewInstanceMethodToPojo(EntityDefinition entity, List<Attribute> exposedAttributes)
	{
		boolean needsAddNewInstanceMethod = false;

		for (Attribute att : exposedAttributes)
		{
			if ((att.isCollection() || att.getType() instanceof EntityDefinition))
			{
				if (s_attributesByEntity.containsKey(att.getTypeOrElementType()))
				{
					Set<Attribute> attributes = s_attributesByEntity.get(att.getTypeOrElementType());
					for (Attribute nested : attributes)
					{
						if ((nested.isCollection() || nested.getType() instanceof EntityDefinition))
						{
							needsAddNewInstanceMethod = nested.getTypeOrElementType().equals(entity);
						}
						if (needsAddNewInstanceMethod)
							break;
					}
					if (needsAddNewInstanceMethod)
						return needsAddNewInstanceMethod;
				}
			}
		}

		return needsAddNewInstanceMethod;
	}

	/**
	 *
	 * This method recursively determine all the attributes for each entity
	 * involving in a particular entity. It stores the information in a map,
	 * where the key is an EntityDefinition, and then value is a set of
	 * attributes.
	 *
	 * @param entity
	 * @param map
	 */
	private static void determineAttributesForEntities(EntityDefinition entity,
			Map<EntityDefinition, LinkedHashSet<Attribute>> map)
	{
		ServiceDefinition read = entity.getDefaultReadServiceDefinition();
		ServiceDefinition create = entity.getDefaultCreateServiceDefinition();
		ServiceDefinition update = entity.getDefaultUpdateServiceDefinition();

		List<Attribute> exposed = new ArrayList<Attribute>();

		map.put(entity, new LinkedHashSet<Attribute>());
		if (read != null)
			exposed = read.getExposedAttributes();
		if (!exposed.isEmpty())
		{
			for (Attribute att : exposed)
			{
				if (att instanceof AttributeChain)
				{
					List<Attribute> attributes = att.getAttributes(false);
					for (int i = 0; i < attributes.size(); i++)
					{
						Attribute at = attributes.get(i);
						if (i == 0)
						{
							// put the first attribute to the appropriate list
							map.get(entity).add(at);

							// put the associated entity to the map
							EntityDefinition e = at.isCollection() ? at.getElementType() : (EntityDefinition) at
									.getType();
							if (!map.containsKey(e))
								map.put(e, new LinkedHashSet<Attribute>());
						}
						else
						{
							// if collection, add to map if not exists
							if (at.isCollection())
							{
								// no map entry for the end of this chain
								// attribute
								if (i != attributes.size() - 1 && !map.containsKey(at.getElementType()))
								{
									map.put(at.getElementType(), new LinkedHashSet<Attribute>());
								}
							}
							// if entity, add to map if not exists
							else if (at.getType() instanceof EntityDefinition)
							{
								// no map entry for the end of this chain
								// attribute
								if (i != attributes.size() - 1 && !map.containsKey(at.getType()))
								{
									map.put((EntityDefinition) at.getType(), new LinkedHashSet<Attribute>());
								}
							}

							// get the previous attribute's entity
							Attribute previous = attributes.get(i - 1);
							EntityDefinition et = previous.isCollection() ? previous.getElementType() : (EntityDefinition) previous
									.getType();

							// add it to the entity
							map.get(et).add(at);
						}
					}
				}
				else
				{
					if (att.getType() instanceof SimpleType)
					{
						Set<Attribute> list = map.get(entity);
						list.add(att);
					}
				}
			}
			for (Attribute att : exposed)
			{
				if (att.isCollection() && !(att instanceof AttributeChain))
				{
					if (!map.containsKey(att.getElementType()))
					{
						determineAttributesForEntities(att.getElementType(), map);
					}
					map.get(entity).add(att);
				}
				else if (att.getType() instanceof EntityDefinition && !(att instanceof AttributeChain))
				{
					if (!map.containsKey(att.getType()))
						determineAttributesForEntities((EntityDefinition) att.getType(), map);
					map.get(entity).add(att);
				}
			}
		} // default to all non-nested attributes
		else
		{

			for (Attribute att : entity.getAttributes())
			{
				if (att.isCollection())
				{

					if (!map.containsKey(att.getElementType()))
					{
						determineAttributesForEntities(att.getElementType(), map);
					}
					map.get(entity).add(att);
				}
				else if (att.getType() instanceof EntityDefinition)
				{
					if (!map.containsKey(att.getType()))
						determineAttributesForEntities((EntityDefinition) att.getType(), map);
					map.get(entity).add(att);
				}
				else
				{
					map.get(entity).add(att);
				}
			}
		}

		List<Attribute> inputs = null;
		// if create exists
		if (create != null)
		{
			inputs = create.getInputsInOrder(true);

			// add all the children private attributes recursively
			addChildUpdateOrCreateAttributes(inputs, false, map);
		}

		if (inputs != null)
		{
			// if update exists, add the attributes that are not in create
			if (update != null)
			{
				List<Attribute> additional = update.getInputsInOrder(true);

				// add all the children private attributes recursively
				addChildUpdateOrCreateAttributes(additional, true, map);

				List<Attribute> addon = new ArrayList<Attribute>();
				for (Attribute candidate : additional)
				{
					boolean add = true;
					for (Attribute existing : inputs)
					{
						if (candidate.getName().equals(existing.getName()))
						{
							add = false;
							break;
						}
					}
					if (add)
					{
						addon.add(candidate);
					}
				}

				inputs.addAll(addon);
			}
		}
		else if (update != null)
		{
			// use update
			inputs = update.getInputsInOrder(true);

			// add all the children private attributes recursively
			addChildUpdateOrCreateAttributes(inputs, true, map);
		}

		if (inputs != null)
			addAttributesFromCreateOrUpdateService(map.get(entity), inputs);

	}

	/**
	 *
	 * This method recursively determines the attributes, taken from the read
	 * service, for each entity involved in an action's output entity. It
	 * stores the information in a map, where the key is an EntityDefinition,
	 * and the value is a set of attributes.
	 *
	 * @param entity
	 * @param map
	 */
	private static void addAttributesFromReadServiceOfActionEntityOutput(EntityDefinition entity,
			Map<EntityDefinition, LinkedHashSet<Attribute>> map)
	{

		ServiceDefinition read = entity.getDefaultReadServiceDefinition();

		List<Attribute> exposed = new ArrayList<Attribute>();

		if (!map.containsKey(entity))
			map.put(entity, new LinkedHashSet<Attribute>());
		if (read != null)
			exposed = read.getExposedAttributes();
		if (!exposed.isEmpty())
		{
			for (Attribute att : exposed)
			{
				if (att instanceof AttributeChain)
				{
					List<Attribute> attributes = att.getAttributes(false);
					for (int i = 0; i < attributes.size(); i++)
					{
						Attribute at = attributes.get(i);
						if (i == 0)
						{
							// put the first attribute to the appropriate list
							map.get(entity).add(at);

							// put the associated entity to the map
							EntityDefinition e = at.isCollection() ? at.getElementType() : (EntityDefinition) at
									.getType();
							if (!map.containsKey(e))
								map.put(e, new LinkedHashSet<Attribute>());
						}
						else
						{
							// if collection, add to map if not exists
							if (at.isCollection())
							{
								// no map entry for the end of this chain
								// attribute
								if (i != attributes.size() - 1 && !map.containsKey(at.getElementType()))
								{
									map.put(at.getElementType(), new LinkedHashSet<Attribute>());
								}
							}
							// if entity, add to map if not exists
							else if (at.getType() instanceof EntityDefinition)
							{
								// no map entry for the end of this chain
								// attribute
								if (i != attributes.size() - 1 && !map.containsKey(at.getType()))
								{
									map.put((EntityDefinition) at.getType(), new LinkedHashSet<Attribute>());
								}
							}

							// get the previous attribute's entity
							Attribute previous = attributes.get(i - 1);
							EntityDefinition et = previous.isCollection() ? previous.getElementType() : (EntityDefinition) previous
									.getType();

							// add it to the entity
							map.get(et).add(at);
						}
					}
				}
				else
				{
					if (att.getType() instanceof SimpleType)
					{
						Set<Attribute> list = map.get(entity);
						list.add(att);
					}
				}
			}
			for (Attribute att : exposed)
			{
				if (att.isCollection() && !(att instanceof AttributeChain))
				{
					if (!map.containsKey(att.getElementType()))
					{
						addAttributesFromReadServiceOfActionEntityOutput(att.getElementType(), map);
					}
					map.get(entity).add(att);
				}
				else if (att.getType() instanceof EntityDefinition && !(att instanceof AttributeChain))
				{
					if (!map.containsKey(att.getType()))
						addAttributesFromReadServiceOfActionEntityOutput((EntityDefinition) att.getType(), map);
					map.get(entity).add(att);
				}
			}
		} // default to all non-nested attributes
		else
		{

			for (Attribute att : entity.getAttributes())
			{
				if (att.isCollection())
				{

					if (!map.containsKey(att.getElementType()))
					{
						addAttributesFromReadServiceOfActionEntityOutput(att.getElementType(), map);
					}
					map.get(entity).add(att);
				}
				else if (att.getType() instanceof EntityDefinition)
				{
					if (!map.containsKey(att.getType()))
						addAttributesFromReadServiceOfActionEntityOutput((EntityDefinition) att.getType(), map);
					map.get(entity).add(att);
				}
				else
				{
					map.get(entity).add(att);
				}
			}
		}
	}

	private void determineImportsForRequest(File srcDir, OperationDefinition opDefn, String pkgName,
			List<String> importList) throws FileException
	{
		for (Attribute input : opDefn.getInputsInOrder(false))
		{
			if (input.isCollection() || input.getType() instanceof EntityDefinition)
			{
				generateRelatedPojo(srcDir, opDefn, pkgName, input);
			}
			else if (input.getType().getClassName().indexOf(".") != -1
					// java.lang types need no import
					&& !input.getType().getClassName().startsWith("java.lang.")
					// no need to import Set
					&& !input.getType().getClassName().equals("java.util.Set")
					&& !importList.contains(input.getType().getClassName()))
			{
				importList.add(input.getType().getClassName());
			}
		}

		if (opDefn instanceof ServiceDefinition && !((ServiceDefinition) opDefn).isDefault())
			importList.add("com.ibm.tenx.ws.client.http.HttpHeader");

	}

	private String determineSuperRequestClass(OperationDefinition opDefn, String entityName, String extendsClass,
			boolean isRead)
	{
		if (opDefn instanceof ServiceDefinition)
		{
			ServiceType type = ((ServiceDefinition) opDefn).getType();
			if (type == ServiceType.CREATE)
			{
				extendsClass = "com.ibm.tenx.ws.client.CreateRequest";
			}
			else if (type == ServiceType.DELETE)
			{
				extendsClass = "com.ibm.tenx.ws.client.DeleteRequest";
			}
			else if (type == ServiceType.UPDATE)
			{
				extendsClass = "com.ibm.tenx.ws.client.UpdateRequest";
			}
		}
		else
		{
			extendsClass = "com.ibm.tenx.ws.client.ActionRequest";

			if (opDefn instanceof ActionDefinition)
			{
				if (((ActionDefinition) opDefn).getOutput() instanceof EntityDefinition)
				{
					EntityDefinition entity = (EntityDefinition) ((ActionDefinition) opDefn).getOutput();
					extendsClass = "com.ibm.tenx.ws.client.ActionRequestWithEntityOutput<" + getSimpleClassName(entity)
							+ ">";
				}

			}
		}
		if (isRead)
			extendsClass = "com.ibm.tenx.ws.client.ReadRequest<" + entityName + ">";
		return extendsClass;
	}

	private boolean addMethodsToPojo(File srcDir, OperationDefinition opDefn, String pkgName, StringBuffer pojo,
			boolean hasConstants, List<Attribute> exposedAttributes, String entityName) throws FileException
	{
		List<String> dotString = new ArrayList<String>();
		List<String> methodSuffixes = new ArrayList<String>();
		for (Attribute exposedAttribute : exposedAttributes)
		{
			if (exposedAttribute.getName().indexOf(".") != -1)
			{
				if (exposedAttribute.getAttributes(true).get(0).isCollection())
				{
					addCollectionMethods(pojo, exposedAttribute, dotString, methodSuffixes, entityName, opDefn);
				}
				else if (exposedAttribute.getAttributes(true).get(0).getType() instanceof EntityDefinition)
				{
					addEntityMethods(pojo, exposedAttribute, dotString, methodSuffixes, entityName, opDefn);
				}
			}
			else if (exposedAttribute.isCollection())
			{
				addCollectionMethods(pojo, exposedAttribute, dotString, methodSuffixes, entityName, opDefn);
			}
			else if (exposedAttribute.getType() instanceof EntityDefinition)
			{
				addEntityMethods(pojo, exposedAttribute, dotString, methodSuffixes, entityName, opDefn);
			}
			else if (exposedAttribute.getName().indexOf(".") == -1)
			{
				addPrimitiveMethods(srcDir, opDefn, pkgName, pojo, exposedAttribute, entityName);
			}

			hasConstants = true;
			if (exposedAttribute.isConstrained())
			{
				generateClientConstants(srcDir, opDefn, pkgName, exposedAttribute);
			}
			if (exposedAttribute.getName().indexOf(".") == -1 && exposedAttribute.isDerived())
			{
				Attribute derived = exposedAttribute.getDerivedFromAttribute(false);
				if (derived.isConstrained())
				{
					generateClientConstants(srcDir, opDefn, pkgName, derived);
				}
			}
		}
		return hasConstants;
	}

	private void addPrimitiveMethods(File srcDir, OperationDefinition opDefn, String pkgName, StringBuffer pojo,
			Attribute exposedAttribute, String entityName) throws FileException
	{
		String exposedAttName = getAttributeName(exposedAttribute, opDefn);
		String setterMethod = "set" + Character.toUpperCase(exposedAttName.charAt(0)) + exposedAttName.substring(1);

		String inputTypeName = ClassUtil.getSimpleName(exposedAttribute.getType().getClassName(), true);

		if (!exposedAttribute.isRequired())
		{
			inputTypeName = ClassUtil.getSimpleName(exposedAttribute.getType().getClassName());
		}

		String constantName = StringUtil.createConstant(exposedAttName);
		String variableName = StringUtil.createJavaIdentifier(exposedAttName, false);

		boolean constrained = false;
		if (exposedAttribute.isConstrained())
		{
			inputTypeName = StringUtil.createJavaIdentifier(exposedAttName, true);
			constrained = true;
		}
		else if (exposedAttribute.isDerived())
		{
			Attribute derivedAttribute = exposedAttribute.getDerivedFromAttribute(false);
			if (derivedAttribute.isConstrained())
			{
				inputTypeName = StringUtil.createJavaIdentifier(getAttributeName(derivedAttribute, opDefn), true);
				constrained = true;
			}
		}
		pojo.append("\n");
		pojo.append("   /**\n");
		pojo.append("    *Sets the " + variableName + ".\n");
		String variableDescription = getAttributeDescription(entityName, exposedAttribute, opDefn);
		pojo.append("    *@param " + variableName + " " + variableDescription + "\n");
		pojo.append("    */\n");
		pojo.append("    public void " + setterMethod + "(" + inputTypeName + " " + variableName + ")\n");
		pojo.append("    {\n");
		if (exposedAttribute.isConstrained())
		{
			pojo.append("        set(" + constantName + ".getName(), " + variableName + ".getCode());\n");
		}
		else if (exposedAttribute.isDerived())
		{
			Attribute derivedAttribute = exposedAttribute.getDerivedFromAttribute(false);
			if (derivedAttribute.isConstrained())
			{
				pojo.append("        set(" + constantName + ".getName(), " + variableName + ".getCode());\n");
			}
			else
			{
				if (derivedAttribute.getType() == SimpleType.SIMPLE_DATE)
					pojo.append("        set(" + constantName + ".getName(), " + variableName + ", " + true + ");\n");
				else
					pojo.append("        set(" + constantName + ".getName(), " + variableName + ");\n");
			}
		}
		else
		{
			if (exposedAttribute.getType() == SimpleType.SIMPLE_DATE)
				pojo.append("        set(" + constantName + ".getName(), " + variableName + ", " + true + ");\n");
			else
				pojo.append("        set(" + constantName + ".getName(), " + variableName + ");\n");
		}
		pojo.append("    }\n");

		if (exposedAttribute.isCurrencyValue())
		{
			inputTypeName = "CurrencyValue";
		}
		else if (exposedAttribute.isDerived())
		{
			Attribute derivedAttribute = exposedAttribute.getDerivedFromAttribute(false);
			if (derivedAttribute.isCurrencyValue())
				inputTypeName = "CurrencyValue";
		}
		String getterMethod = "get" + Character.toUpperCase(exposedAttName.charAt(0)) + exposedAttName.substring(1);
		pojo.append("\n");
		pojo.append("   /**\n");
		pojo.append("    *Gets the " + exposedAttName + ".\n");
		if (exposedAttribute.isCurrencyValue())
		{
			pojo.append("    *The returned value is wrapped inside a {@link CurrencyValue}. This can be null.\n");
			pojo.append("    *From the CurrencyValue, developer can obtain the value, the currency, and the date.\n");
			pojo.append("    *The date value of the CurrencyValue can be null.\n");
			pojo.append("    *@see CurrencyValue#getValue()\n");
			pojo.append("    *@see CurrencyValue#getCurrency()\n");
			pojo.append("    *@see CurrencyValue#getDate()\n");
		}
		pojo.append("    *@return " + variableDescription + "\n");
		pojo.append("    */\n");
		pojo.append("    public " + inputTypeName + " " + getterMethod + "()\n");
		pojo.append("    {\n");

		String methodSuffix = Character.toUpperCase(inputTypeName.charAt(0)) + inputTypeName.substring(1);
		if (methodSuffix.endsWith("[]"))
			methodSuffix = methodSuffix.substring(0, methodSuffix.length() - 2);

		Type type = exposedAttribute.getType();
		if (constrained)
		{
			pojo.append("       Object o = get(" + constantName + ");\n");
			pojo.append("       if(o != null && !(o instanceof " + methodSuffix + "))\n");
			pojo.append("       {\n");
			pojo.append("            return " + methodSuffix + ".newInstance(o.toString());\n");
			pojo.append("       }\n");
			pojo.append("       return (" + methodSuffix + ")o;\n");
		}
		else if (exposedAttribute.isCurrencyValue())
		{
			Attribute currencyAttribute = exposedAttribute.getCurrencyAttribute();
			Attribute dateAttribute = exposedAttribute.getCurrencyDateAttribute();

			pojo.append("       Object o = get(" + constantName + ");\n");
			pojo.append("       if(o != null && o instanceof CurrencyValue)\n");
			pojo.append("       {\n");
			pojo.append("            return (CurrencyValue)o;\n");
			pojo.append("       }\n");
			pojo.append("       else if(o instanceof Number)\n");
			pojo.append("       {\n");
			if (currencyAttribute == null && dateAttribute == null)
			{
				// no currency or date
				pojo.append("            return new CurrencyValue((String)null, o, (String)null);\n");
			}
			else if (currencyAttribute != null && dateAttribute != null)
			{
				pojo.append("            String currency = (String)get(\"" + currencyAttribute.getName() + "\");\n");
				pojo.append("            Object date = get(\"" + dateAttribute.getName() + "\");\n");
				if (dateAttribute.getType() == SimpleType.DATE)
					pojo.append("            return new CurrencyValue(currency, o, (java.util.Date)date);\n");
				else
					pojo.append("            return new CurrencyValue(currency, o, (java.sql.Timestamp)date);\n");
			}
			else if (currencyAttribute != null)
			{
				// currency
				pojo.append("            String currency = (String)get(\"" + currencyAttribute.getName() + "\");\n");
				pojo.append("            return new CurrencyValue(currency, o, (String)null);\n");
			}
			else
			{
				// date
				pojo.append("            Object date = get(\"" + dateAttribute.getName() + "\");\n");
				if (dateAttribute.getType() == SimpleType.DATE)
					pojo.append("            return new CurrencyValue(null, o, (java.util.Date)date);\n");
				else
					pojo.append("            return new CurrencyValue(null, o, (java.sql.Timestamp)date);\n");
			}
			pojo.append("       }\n");
			pojo.append("       return null;\n");
		}
		else if ((Character.isUpperCase(methodSuffix.charAt(0))) && !methodSuffix.equals("String")
				&& !methodSuffix.equals("Date") && !methodSuffix.equals("Timestamp") && !methodSuffix.equals("Byte")
				&& !methodSuffix.equals("Int") && !methodSuffix.equals("Integer") && !methodSuffix.equals("Double")
				&& !methodSuffix.equals("Long") && !methodSuffix.equals("BigDecimal") && !methodSuffix.equals("Boolean")
				&& !methodSuffix.equals("Short"))
		{
			pojo.append("        return (" + methodSuffix + ")get(" + constantName + ");\n");
		}
		else
		{
			if (exposedAttribute.isRequired() || type == SimpleType.STRING || type == SimpleType.SIMPLE_DATE
					|| type == SimpleType.TIME || type == SimpleType.DATE || type == SimpleType.TIMESTAMP
					|| type == SimpleType.BYTE_ARRAY || type == SimpleType.BIG_DECIMAL)
			{
				pojo.append("        return get" + methodSuffix + "(" + constantName + ");\n");
			}
			else
			{
				pojo.append("       Object o = get(" + constantName + ");\n");
				pojo.append("       if(o != null && !(o instanceof " + methodSuffix + "))\n");
				pojo.append("       {\n");
				pojo.append("            return new " + methodSuffix + "(o.toString());\n");
				pojo.append("       }\n");
				pojo.append("       return (" + methodSuffix + ")o;\n");
			}
		}
		pojo.append("    }\n");
	}

	private String addCollectionMethods(StringBuffer pojo, Attribute exposedAttribute, List<String> dotString,
			List<String> methodSuffixes, String pojoName, OperationDefinition opDefn)
	{
		String name = "";
		if (exposedAttribute.getName().indexOf(".") != -1)
		{
			Attribute att = exposedAttribute.getAttributes(true).get(0);
			if (att.isCollection())
				name = ClassUtil.getSimpleName(att.getElementType().getClassName(), true);
			else
				name = ClassUtil.getSimpleName(att.getType().getClassName(), true);
		}
		else if (exposedAttribute.isDerived())
		{
			name = ClassUtil.getSimpleName(exposedAttribute.getDerivedFromAttribute(false).getElementType()
					.getClassName(), true);
		}
		else
			name = ClassUtil.getSimpleName(exposedAttribute.getElementType().getClassName(), true);

		name = name.replaceAll(" ", "");

		String exposedAttName = getAttributeName(exposedAttribute, opDefn);
		String methodSuffix = Character.toUpperCase(exposedAttName.charAt(0)) + exposedAttName.substring(1);
		if (methodSuffix.indexOf(".") != -1)
		{
			methodSuffix = getAttributeName(exposedAttribute.getAttributes(true).get(0), opDefn);
			methodSuffix = Character.toUpperCase(methodSuffix.charAt(0)) + methodSuffix.substring(1);
		}
		String variableName = StringUtil.createJavaIdentifier(name, false);
		String constantName = StringUtil.createConstant(exposedAttName);
		if (exposedAttribute.getName().indexOf(".") != -1)
			constantName = StringUtil.createConstant(getAttributeName(exposedAttribute.getAttributes(true).get(0), opDefn));

		if (methodSuffixes.contains(methodSuffix))
			return methodSuffix;

		dotString.add(name);
		methodSuffixes.add(methodSuffix);

		pojo.append("\n");
		pojo.append("   /**\n");
		String article = determineArticle(name);
		pojo.append("    *Adds " + article + " " + name + " to the set of " + name + ".\n");
		pojo.append("    *@param " + variableName + " The " + variableName + " to be added\n");
		pojo.append("    */\n");
		pojo.append("    public void addTo" + methodSuffix + "(" + name + " " + variableName + ")\n");
		pojo.append("    {\n");
		pojo.append("        addElement(" + constantName + "," + variableName + ");\n");
		pojo.append("    }\n\n");

		pojo.append("   /**\n");
		pojo.append("    *Removes " + article + " " + name + " from the set of " + name + ".\n");
		pojo.append("    *@param " + variableName + " The " + variableName + " to be removed\n");
		pojo.append("    */\n");
		pojo.append("    public void removeFrom" + methodSuffix + "(" + name + " " + variableName + ")\n");
		pojo.append("    {\n");
		pojo.append("        removeElement(" + constantName + "," + variableName + ");\n");
		pojo.append("    }\n\n");

		pojo.append("   /**\n");
		pojo.append("    *Gets the " + name + ".\n");
		String description = getAttributeDescription(pojoName, exposedAttribute, opDefn);
		pojo.append("    *@return " + description + "\n");
		pojo.append("    */\n");
		pojo.append("    @SuppressWarnings(\"unchecked\")\n");
		pojo.append("    public List<" + name + "> get" + methodSuffix + "()\n");
		pojo.append("    {\n");
		pojo.append("        return (List<" + name + ">)super.get(" + constantName + ".getName());\n");
		pojo.append("    }\n\n");

		return methodSuffix;
	}

	private static void addImportsToPojo(StringBuffer pojo, List<Attribute> exposedAttributes)
	{
		List<String> pojoImportList = new ArrayList<String>();
		for (Attribute exposedAttribute : exposedAttributes)
		{
			if (containsCollectionOrEntity(Arrays.asList(exposedAttribute)))
			{
				if (!pojoImportList.contains(List.class.getCanonicalName()))
					pojoImportList.add(List.class.getCanonicalName());
			}
			else
			{
				// add import; java.lang types need no import
				if (exposedAttribute.getType().getClassName().indexOf(".") != -1
						&& !exposedAttribute.getType().getClassName().startsWith("java.lang.")
						&& !exposedAttribute.getType().getClassName().startsWith("com.ibm") && !pojoImportList.contains(exposedAttribute.getType().getClassName()))
				{
					pojoImportList.add(exposedAttribute.getType().getClassName());
				}
			}
			if (exposedAttribute.isCurrencyValue() && !(exposedAttribute instanceof AttributeChain)
					&& !pojoImportList.contains("com.ibm.tenx.ws.client.CurrencyValue"))
			{
				pojoImportList.add("com.ibm.tenx.ws.client.CurrencyValue");
			}
		}
		Collections.sort(pojoImportList);
		for (String s : pojoImportList)
		{
			pojo.append("import " + s + ";\n");
		}
	}

	private boolean addAttributesForRequests(File srcDir, OperationDefinition opDefn, String pkgName,
			StringBuffer request, boolean hasConstants, List<Attribute> inputs, String entityName) throws FileException
	{
		for (Attribute input : inputs)
		{
			if (input.isCollection())
				generateRelatedPojo(srcDir, opDefn, pkgName, input);
			else if (input.getType() instanceof EntityDefinition)
				generateRelatedPojo(srcDir, opDefn, pkgName, input);
			else if (input.isDerived())
			{
				Attribute derived = input.getDerivedFromAttribute(false);
				if (derived.isCollection() || derived.getType() instanceof EntityDefinition)
					generateRelatedPojo(srcDir, opDefn, pkgName, derived);
			}

			String constantName = StringUtil.createConstant(getAttributeName(input, opDefn));
			String attDescription = getAttributeDescription(entityName, input, opDefn);

			request.append("    /**\n");
			request.append("     * " + attDescription + "\n");
			request.append("     */\n");

			request.append("    public static final Attribute " + constantName + " = new Attribute(\"" + input.getName()
					+ "\");\n");
			hasConstants = true;
			if (input.isConstrained())
			{
				generateClientConstants(srcDir, opDefn, pkgName, input);
			}
		}
		return hasConstants;
	}

	private static List<Attribute> addEntityAttributesIfNecessary(OperationDefinition opDefn,
			List<Attribute> exposedAttributes)
	{
		if (exposedAttributes == null || exposedAttributes.isEmpty())
		{
			exposedAttributes = new ArrayList<Attribute>();
			for (Attribute attribute : opDefn.getEntityDefinition().getAttributes())
			{
				if (attribute.getName().toLowerCase().indexOf("password") != -1
						|| attribute.getDefaultFieldType() == FieldType.PASSWORD)
				{
					// Do not expose the password field.
					continue;
				}
				exposedAttributes.add(attribute);
			}
		}
		return exposedAttributes;
	}

	private static void addFinalMethodsForCreateRequest(String entityName, StringBuffer request)
	{
		String a = determineArticle(entityName);
		request.append("    \n");
		request.append("   /**\n");
		request.append("    *Creates " + a + " " + entityName + ".\n");
		request.append("    *@param username\n");
		request.append("    *@param password\n");
		request.append("    *@return The " + entityName + " created\n");
		request.append("    *@throws WebServiceException\n");
		request.append("    */\n");
		request.append("    public " + entityName + " create" + entityName
				+ "(String username, String password) throws WebServiceException\n");
		request.append("    {\n");
		request.append("        setCredentials(username, password);\n");
		request.append("        return create" + entityName + "();\n");
		request.append("    }\n\n");

		request.append("   /**\n");
		request.append("    *Creates " + a + " " + entityName + ".\n");
		request.append("    *@return The " + entityName + " created\n");
		request.append("    *@throws WebServiceException\n");
		request.append("    */\n");
		request.append("    public " + entityName + " create" + entityName + "() throws WebServiceException\n");
		request.append("    {\n");
		request.append("        String uri = \"\";\n");
		request.append("        uri = executeRequest();\n");
		request.append("        return fetch(uri);\n");
		request.append("    }\n\n");

		request.append("   /**\n");
		request.append("    *Fetches a particular " + entityName + ".\n");
		request.append("    *@param uri uri of the " + entityName + " to be fetched\n");
		request.append("    *@return the " + entityName + " created\n");
		request.append("    *@throws WebServiceException\n");
		request.append("    */\n");
		request.append("    public " + entityName + " fetch(String uri) throws WebServiceException\n");
		request.append("    {\n");
		String fetchName = StringUtil.createJavaIdentifier(entityName, false);
		request.append("        " + entityName + " " + fetchName + " = new " + entityName + "();\n");
		request.append("        Entity entity =  super.fetch(getUserName(), getPassWord(), uri," + fetchName
				+ ".getClass()).get(0);\n");
		request.append("        " + fetchName + ".getMap().putAll(entity.getMap());\n");
		request.append("        return " + fetchName + ";\n");
		request.append("    }\n");

	}

	private static void addFinalMethodsForActionRequestWithEntityOutput(String entityName, StringBuffer request)
	{
		request.append("   /**\n");
		request.append("    *\n");
		request.append("    * Creates a new " + entityName + "\n");
		request.append("    *\n");
		request.append("    */\n");
		request.append("   @Override\n");
		request.append("   protected " + entityName + " newInstance()\n");
		request.append("   {\n");
		request.append("       return new " + entityName + "();\n");
		request.append("   }\n\n");
	}

	private static void addFinalMethodsForReadRequest(String entityName, StringBuffer request)
	{
		request.append("   \n");
		request.append("   /**\n");
		request.append("    *\n");
		request.append("    * Creates a new " + entityName + "\n");
		request.append("    *\n");
		request.append("    */\n");
		request.append("   @Override\n");
		request.append("   protected " + entityName + " newInstance()\n");
		request.append("   {\n");
		request.append("       return new " + entityName + "();\n");
		request.append("   }\n\n");

		request.append("   /**\n");
		request.append("    *Returns the " + entityName + " matching the given key.\n");
		request.append("    *You must first store the credentials through setCredentials().\n");
		request.append("    *@param key Key for the " + entityName + "\n");
		request.append("    *@throws WebServiceException\n");
		request.append("    */\n");
		request.append("   public synchronized " + entityName + " findByKey(int key)throws WebServiceException\n");
		request.append("   {\n");
		request.append("       return findByKey(\"\"+key);\n");
		request.append("   }\n\n");

		request.append("   /**\n");
		request.append("    *Returns the " + entityName + " matching the given key.\n");
		request.append("    *You must first store the credentials through setCredentials().\n");
		request.append("    *@param key Key for the " + entityName + "\n");
		request.append("    *@throws WebServiceException\n");
		request.append("    */\n");
		request.append("   public synchronized " + entityName + " findByKey(String key)throws WebServiceException\n");
		request.append("   {\n");
		request.append("       " + entityName + " pojo = null;\n");
		request.append("       String baseURL = getURL();\n");
		request.append("       String url = \"\"+baseURL+\"/\"+key;\n");
		request.append("       setURL(url);\n");
		request.append("       pojo = executeRequest().get(0);\n");
		request.append("       // ensure to reset the url back to baseURL\n");
		request.append("       setURL(baseURL);\n");
		request.append("       return pojo;\n");
		request.append("   }\n\n");

	}

	private void addMethodsForCreateAndUpdateRequest(StringBuffer request, Attribute input, OperationDefinition opDefn)
	{
		if (input.isCollection() == false && input.getName().indexOf(".") == -1)
		{

			if (input.getName().indexOf(".") == -1)
			{
				String inputName = getAttributeName(input, opDefn);
				String setterMethod = "set" + Character.toUpperCase(inputName.charAt(0)) + inputName.substring(1);
				String inputTypeName = ClassUtil.getSimpleName(input.getType().getClassName(), true);
				String constantName = StringUtil.createConstant(inputName);
				String variableName = StringUtil.createJavaIdentifier(inputName, false);

				if (input.isConstrained() && !input.isBoolean())
				{
					inputTypeName = StringUtil.createJavaIdentifier(inputName, true);
				}
				else if (input.isDerived())
				{
					if (input.getDerivedFromAttribute(false).isConstrained()
							&& !input.getDerivedFromAttribute(false).isBoolean())
					{
						inputTypeName = StringUtil.createJavaIdentifier(inputName, true);
					}
				}
				request.append("\n");
				request.append("   /**\n");
				request.append("    *Sets the " + variableName + ".\n");
				String variableDescription = input.getDescription();
				if (variableDescription == null)
				{
					if (input.getDeclaredBy() != null)
						variableDescription = "The " + inputName + " of " + getTypeName(input.getDeclaredBy());
					else
						variableDescription = "The " + inputName;
				}
				request.append("    *@param " + variableName + " " + variableDescription + "\n");
				request.append("    */\n");
				request.append("    public void " + setterMethod + "(" + inputTypeName + " " + variableName + ")\n");
				request.append("    {\n");

				if (input.isConstrained() && !input.isBoolean())
				{
					request.append("        setValue(" + constantName + ".getName(), " + variableName + ".getCode());\n");
				}
				else if (input.isDerived())
				{
					if (input.getDerivedFromAttribute(false).isConstrained()
							&& !input.getDerivedFromAttribute(false).isBoolean())
					{
						request.append("        setValue(" + constantName + ".getName(), " + variableName + ".getCode());\n");
					}
					else
					{
						if (input.getDerivedFromAttribute(false).getType() == SimpleType.SIMPLE_DATE)
							request.append("        setValue(" + constantName + ".getName(), " + variableName + ", "
									+ true + ");\n");
						else
							request.append("        setValue(" + constantName + ".getName(), " + variableName + ");\n");
					}
				}
				else
				{
					if (input.getType() == SimpleType.SIMPLE_DATE)
						request.append("        setValue(" + constantName + ".getName(), " + variableName + ", " + true
								+ ");\n");
					else
						request.append("        setValue(" + constantName + ".getName(), " + variableName + ");\n");
				}

				request.append("    }\n");
			}
		}
		else if (input.isCollection() == true)
		{
			String name = "";
			if (input.getName().indexOf(".") == -1)
			{
				if (input.isDerived())
					name = ClassUtil.getSimpleName(input.getDerivedFromAttribute(false).getElementType().getClassName(), true);
				else
					name = ClassUtil.getSimpleName(input.getElementType().getClassName(), true);
			}
			else
			{
				name = ClassUtil.getSimpleName(input.getAttributes(true).get(0).getElementType().getClassName(), true);
			}
			name = name.replaceAll(" ", "");

			String inputName = getAttributeName(input, opDefn);
			String methodSuffix = Character.toUpperCase(inputName.charAt(0)) + inputName.substring(1);

			String variableName = StringUtil.createJavaIdentifier(name, false);

			request.append("   /**\n");
			request.append("    *Adds a " + name + " to the set of " + name + ".\n");
			request.append("    *@param " + variableName + " The " + variableName + " to be added\n");
			request.append("    */\n");
			request.append("    public void addTo" + methodSuffix + "(" + name + " " + variableName + ")\n");
			request.append("    {\n");
			request.append("        addElement(\"" + input.getName() + "\"," + variableName + ");\n");
			request.append("    }\n\n");

			request.append("   /**\n");
			request.append("    *Removes a " + name + " from the set of " + name + ".\n");
			request.append("    *@param " + variableName + " The " + variableName + " to be removed\n");
			request.append("    */\n");
			request.append("    public void removeFrom" + methodSuffix + "(" + name + " " + variableName + ")\n");
			request.append("    {\n");
			request.append("        removeElement(\"" + input.getName() + "\"," + variableName + ");\n");
			request.append("    }\n\n");
		}

	}

	private static void addNewInstanceImplementationForRequest(StringBuffer request, List<Attribute> exposedAttributes)
	{
		String expression = "";
		List<String> dotString = new ArrayList<String>();

		boolean hasIfAlready = false;
		for (Attribute exposedAttribute : exposedAttributes)
		{
			Attribute attribute = exposedAttribute;
			if (attribute instanceof AttributeChain)
			{
				attribute = ((AttributeChain) attribute).getAttributes(true).get(0);
			}
			if (attribute.isCollection() || (attribute.getType() instanceof EntityDefinition))
			{
				String returnName = "";
				String exposedAttributeName = attribute.getName();
				if (attribute.isDerived())
				{
					if (attribute.isCollection())
						returnName = ClassUtil.getSimpleName(attribute.getDerivedFromAttribute(false)
								.getElementType().getClassName(), true);
					else
						returnName = ClassUtil.getSimpleName(attribute.getDerivedFromAttribute(false)
								.getType().getClassName(), true);
				}
				else
				{
					if (attribute.isCollection())
						returnName = ClassUtil.getSimpleName(attribute.getElementType().getClassName(), true);
					else
						returnName = ClassUtil.getSimpleName(attribute.getType().getClassName(), true);
				}

				if (dotString.contains(exposedAttributeName))
					continue;

				dotString.add(exposedAttributeName);
				if (!hasIfAlready)
				{
					expression += "        if(attribute.equals(\"" + exposedAttributeName + "\"))\n";
					expression += "        {\n";
					expression += "            return new " + returnName + "();\n";
					expression += "        }\n";
					hasIfAlready = true;
				}
				else
				{
					expression += "        else if(attribute.equals(\"" + exposedAttributeName + "\"))\n";
					expression += "        {\n";
					expression += "            return new " + returnName + "();\n";
					expression += "        }\n";
				}
			}
		}

		if (!expression.isEmpty())
		{
			request.append("\n");
			request.append("    /**\n");
			request.append("     *\n");
			request.append("     * This method is for internal use only.\n");
			request.append("     *\n");
			request.append("     */\n");
			request.append("    @Override\n");
			request.append("    protected Entity newInstance(String attribute)\n");
			request.append("    {\n");
			request.append(expression);
			request.append("        else\n");
			request.append("        {\n");
			request.append("            return null;\n");
			request.append("        }\n");
			request.append("    }\n");
		}
		else
		{
			request.append("\n");
			request.append("    /**\n");
			request.append("     *\n");
			request.append("     * This method is for internal use only.\n");
			request.append("     *\n");
			request.append("     */\n");
			request.append("    @Override\n");
			request.append("    protected Entity newInstance(String attribute)\n");
			request.append("    {\n");
			request.append("            return null;\n");
			request.append("    }\n");
		}
	}

	private void initializePojo(File srcDir, OperationDefinition opDefn, String pkgName, String entityName,
			String superClass, StringBuffer pojo, List<Attribute> exposedAttributes) throws FileException
	{
		pojo.append("\n");
		pojo.append("/////////////////////////////////////////////////////////////////////\n");
		pojo.append("// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH\n");
		pojo.append("// Do not edit this class by hand as your changes will not be preserved\n");
		pojo.append("/////////////////////////////////////////////////////////////////////\n");
		pojo.append("/**\n");
		pojo.append(" * This class represents a " + entityName + "\n");
		pojo.append(" */\n");
		pojo.append("public class " + entityName + " extends " + superClass + "\n");
		pojo.append("{\n");
		StringBuffer constructor = new StringBuffer();

		constructor.append("    /**\n");
		constructor.append("     * Constructs a new " + entityName + ".\n");
		constructor.append("     */\n");

		constructor.append("    public " + entityName + "()\n");
		constructor.append("    {\n");

		List<String> dotString = new ArrayList<String>();
		for (Attribute exposedAttribute : exposedAttributes)
		{

			if (exposedAttribute.isCollection())
			{
				generateRelatedPojo(srcDir, opDefn, pkgName, exposedAttribute);
			}
			else if (exposedAttribute.getType() instanceof EntityDefinition)
			{
				generateRelatedPojo(srcDir, opDefn, pkgName, exposedAttribute);
			}
			else if (exposedAttribute.getName().indexOf(".") != -1)
			{
				generateRelatedPojo(srcDir, opDefn, pkgName, exposedAttribute);
			}
			else if (exposedAttribute.isDerived())
			{
				Attribute derived = exposedAttribute.getDerivedFromAttribute(false);
				if (derived.isCollection() || derived.getType() instanceof EntityDefinition)
					generateRelatedPojo(srcDir, opDefn, pkgName, derived);
			}

			String constantName = StringUtil.createConstant(getAttributeName(exposedAttribute, opDefn));
			constantName.replaceAll(" ", "");

			if (dotString.contains(constantName.toLowerCase()))
				continue;

			if (exposedAttribute.isCollection() && exposedAttribute.getName().indexOf(".") == -1)
			{
				MappingType type = exposedAttribute.getMappingType();
				if (exposedAttribute.isDerived())
				{
					type = exposedAttribute.getDerivedFromAttribute(false).getMappingType();
				}

				String attDescription = getAttributeDescription(entityName, exposedAttribute, opDefn);

				pojo.append("    /**\n");
				pojo.append("     * " + attDescription + "\n");
				pojo.append("     */\n");
				pojo.append("    public static final Attribute " + constantName + " = new Attribute(\""
						+ exposedAttribute.getName() + "\", Relationship." + type + ");\n\n");
				dotString.add(exposedAttribute.getName().toLowerCase());
			}
			else if (exposedAttribute.getName().indexOf(".") == -1)
			{
				String attDescription = getAttributeDescription(entityName, exposedAttribute, opDefn);
				pojo.append("    /**\n");
				pojo.append("     * " + attDescription + "\n");
				pojo.append("     */\n");
				if (exposedAttribute.getType() instanceof EntityDefinition)
				{
					MappingType type = exposedAttribute.getMappingType();
					if (exposedAttribute.isDerived())
					{
						type = exposedAttribute.getDerivedFromAttribute(false).getMappingType();
					}

					pojo.append("    public static final Attribute " + constantName + " = new Attribute(\""
							+ exposedAttribute.getName() + "\", Relationship." + type + ");\n\n");
					dotString.add(exposedAttribute.getName().toLowerCase());
				}
				else
				{
					Type type = exposedAttribute.getType();
					if (exposedAttribute.isDerived())
					{
						type = exposedAttribute.getDerivedFromAttribute(false).getType();
					}
					if (type == SimpleType.SIMPLE_DATE)
						pojo.append("    public static final Attribute " + constantName
								+ " = new SimpleDateAttribute(\"" + exposedAttribute.getName() + "\");\n\n");
					else
						pojo.append("    public static final Attribute " + constantName + " = new Attribute(\""
								+ exposedAttribute.getName() + "\");\n\n");
				}

			}
			else if (exposedAttribute.getName().indexOf(".") != -1)
			{
				Attribute subAtt = exposedAttribute.getAttributes(true).get(0); 
				String name = subAtt.getName();

				if (!dotString.contains(name.toLowerCase()))
				{

					String constant = StringUtil.createConstant(getAttributeName(subAtt, opDefn));

					MappingType type = exposedAttribute.getAttributes(true).get(0).getMappingType();

					String attDescription = getAttributeDescription(entityName, exposedAttribute, opDefn);

					pojo.append("    /**\n");
					pojo.append("     * " + attDescription + "\n");
					pojo.append("     */\n");

					pojo.append("    public static final Attribute " + constant + " = new Attribute(\"" + name
							+ "\", Relationship." + type + ");\n\n");
				}
				dotString.add(name.toLowerCase());
			}
		}

		pojo.append("    /**\n");
		pojo.append("     * Internal use only.\n");
		pojo.append("     */\n");
		pojo.append("    public static final Attribute REQUEST_USERNAME = new Attribute(\"requestUsername\");\n\n");

		pojo.append("    /**\n");
		pojo.append("     * Internal use only.\n");
		pojo.append("     */\n");
		pojo.append("    public static final Attribute REQUEST_PASSWORD = new Attribute(\"requestPassword\");\n");

		constructor.append("       super();\n");
		constructor.append("    }\n");

		pojo.append("\n");
		pojo.append(constructor);
		pojo.append("\n");
	}

	private void initializeRequestClass(OperationDefinition opDefn, String pkgName, String simpleClassName,
			String extendsClass, boolean isRead, boolean isUpdate, boolean isCreate, boolean isAction,
			List<String> importList, StringBuffer request)
	{
		request.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");
		request.append("package " + pkgName + ";\n");
		request.append("\n");

		if (isRead)
		{
			request.append("import com.ibm.tenx.ws.client.Attribute;\n");
			request.append("import com.ibm.tenx.ws.client.WebServiceException;\n");
		}
		if (isUpdate || isCreate || isAction)
		{
			if (!opDefn.getInputsInOrder(true).isEmpty())
			{
				request.append("import com.ibm.tenx.ws.client.Attribute;\n");
			}
			if (isCreate)
				request.append("import com.ibm.tenx.ws.client.WebServiceException;\n");
		}
		for (String importClassName : importList)
		{
			request.append("import " + importClassName + ";\n");
		}

		if (isRead || isCreate)
			request.append("import com.ibm.tenx.ws.client.Entity;\n");
		else if (opDefn instanceof ActionDefinition
				&& ((ActionDefinition) opDefn).getOutput() instanceof EntityDefinition)
		{
			request.append("import com.ibm.tenx.ws.client.Entity;\n");
		}
		request.append("\n");
		request.append("/////////////////////////////////////////////////////////////////////\n");
		request.append("// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH\n");
		request.append("// Do not edit this class by hand as your changes will not be preserved\n");
		request.append("/////////////////////////////////////////////////////////////////////\n");
		request.append("/**\n");

		String furtherDoc = opDefn.getSDKDescription();
		if (furtherDoc != null)
		{
			String[] array = furtherDoc.split("\n");
			for (String s : array)
			{
				request.append(" * " + s + "\n");
			}
		}
		else
		{
			request.append(" * This is the client for executing the " + getOperationName(opDefn) + " service.\n");
			request.append(" * After populating the request with the appropriate inputs, submit the request by calling one of the {@link #execute()} methods.\n");
		}
		// add more comments for non-custom service
		if (opDefn instanceof ServiceDefinition && !((ServiceDefinition) opDefn).isCustom())
		{
			ServiceDefinition svc = (ServiceDefinition) opDefn;
			if (svc.isRead())
			{
				request.append("\n");
				request.append(" * For the direct declared input, use the setters for the attribute constant in this request class.\n");
				request.append(" * For the where clause, you can use any attribute constant in this request class that do not have a corresponding setter.\n");
				request.append(" * For building the where clause for nested attribute, you can use Attribute.append() to append two attributes together.\n");
				request.append(" * For example: A.append(B) where A is an attribute for top level POJO and B is an attribute for the nested POJO. The POJO are Java classes within this package.\n");
			}
		}
		request.append(" */\n");
		request.append("public class " + simpleClassName + " extends " + ClassUtil.getSimpleName(extendsClass) + "\n");
		request.append("{\n");
	}

	private static void addToStringMethodToPojo(String entityName, StringBuffer pojo)
	{
		pojo.append("\n");
		pojo.append("    /**\n");
		pojo.append("     *\n");
		pojo.append("     * Prints the " + entityName + "\n");
		pojo.append("     */\n");
		pojo.append("    @Override\n");
		pojo.append("    public String toString()\n");
		pojo.append("    {\n");
		pojo.append("        return \"" + entityName + "(\" + get(\"id\") + \")\";\n");
		pojo.append("    }\n");
	}

	private static String determineArticle(String name)
	{
		String article = "a";
		if (name.startsWith("A") || name.startsWith("E") || name.startsWith("I") || name.startsWith("O")
				|| name.startsWith("U"))
		{
			article = "an";
		}
		return article;
	}

	private String addEntityMethods(StringBuffer pojo, Attribute exposedAttribute, List<String> dotString,
			List<String> methodSuffixes, String pojoName, OperationDefinition opDefn)
	{
		String name = "";
		if (exposedAttribute.getName().indexOf(".") != -1)
		{
			Attribute att = exposedAttribute.getAttributes(true).get(0);
			if (att.isCollection())
				name = ClassUtil.getSimpleName(att.getElementType().getClassName(), true);
			else
				name = ClassUtil.getSimpleName(att.getType().getClassName(), true);
		}
		else if (exposedAttribute.isDerived())
		{
			name = ClassUtil.getSimpleName(exposedAttribute.getDerivedFromAttribute(false).getType().getClassName(), true);
		}
		else
		{
			name = ClassUtil.getSimpleName(exposedAttribute.getType().getClassName(), true);
		}
		name = name.replaceAll(" ", "");

		String exposedAttName = getAttributeName(exposedAttribute, opDefn);
		String methodSuffix = Character.toUpperCase(exposedAttName.charAt(0)) + exposedAttName.substring(1);
		if (methodSuffix.indexOf(".") != -1)
		{
			methodSuffix = getAttributeName(exposedAttribute.getAttributes(true).get(0), opDefn);
			methodSuffix = Character.toUpperCase(methodSuffix.charAt(0)) + methodSuffix.substring(1);
		}

		String constantName = StringUtil.createConstant(exposedAttName);
		if (exposedAttribute.getName().indexOf(".") != -1)
			constantName = StringUtil.createConstant(getAttributeName(exposedAttribute.getAttributes(true).get(0), opDefn));

		if (methodSuffixes.contains(methodSuffix))
			return methodSuffix;

		dotString.add(name);
		methodSuffixes.add(methodSuffix);

		pojo.append("\n");
		pojo.append("   /**\n");
		pojo.append("    *Gets the " + name + ".\n");
		String description = getAttributeDescription(pojoName, exposedAttribute, opDefn);
		pojo.append("    *@return " + description + "\n");
		pojo.append("    */\n");
		pojo.append("    @SuppressWarnings(\"unchecked\")\n");
		pojo.append("    public " + name + " get" + methodSuffix + "()\n");
		pojo.append("    {\n");
		pojo.append("        Object value = super.get(" + constantName + ".getName());\n");
		pojo.append("        if(value instanceof List && !((List<Entity>)value).isEmpty())\n");
		pojo.append("        {\n");
		pojo.append("          return (" + name + ")((List<Entity>)value).get(0);\n");
		pojo.append("        }\n");
		pojo.append("        return null;\n");
		pojo.append("    }\n\n");

		return methodSuffix;

	}

	private static void addNewInstanceMethodsToPojo(StringBuffer pojo, List<Attribute> exposedAttributes,
			List<String> dotString)
	{
		String expression = new String();
		boolean hasIfAlready = false;
		for (Attribute exposedAttribute : exposedAttributes)
		{
			String name = "";
			String exposedAttributeName = exposedAttribute.getName();

			if (exposedAttribute.getName().indexOf(".") != -1)
			{
				Attribute att = exposedAttribute.getAttributes(true).get(1); 

				if (att.isCollection() && (att.getType() instanceof EntityDefinition))
				{
					name = ClassUtil.getSimpleName(att.getTypeOrElementType().getClassName(), true);
					name = name.replaceAll(" ", "");

					if (dotString.contains(att.getName()))
						continue;

					int index = att.getName().lastIndexOf(".");
					exposedAttributeName = att.getName().substring(index + 1).trim();
				}
				else
					continue;
			}
			else if (exposedAttribute.isCollection() || exposedAttribute.getType() instanceof EntityDefinition)
			{
				if (exposedAttribute.isDerived())
					name = ClassUtil.getSimpleName(exposedAttribute.getDerivedFromAttribute(false).getTypeOrElementType()
							.getClassName(), true);
				else
					name = ClassUtil.getSimpleName(exposedAttribute.getTypeOrElementType().getClassName(), true);
			}
			else
				continue;

			name = name.replaceAll(" ", "");

			dotString.add(exposedAttributeName);
			if (!hasIfAlready)
			{
				expression += "        if (attribute.equals(\"" + exposedAttributeName + "\"))\n";
				expression += "        {\n";
				expression += "            return new " + name + "();\n";
				expression += "        }\n";
				hasIfAlready = true;
			}
			else
			{
				expression += "        else if(attribute.equals(\"" + exposedAttributeName + "\"))\n";
				expression += "        {\n";
				expression += "            return new " + name + "();\n";
				expression += "        }\n";
			}
		}

		if (!expression.isEmpty())
		{
			pojo.append("\n");
			pojo.append("    /**\n");
			pojo.append("     *\n");
			pojo.append("     * This method is for internal use only.\n");
			pojo.append("     *\n");
			pojo.append("     */\n");
			pojo.append("    public Entity newInstance(String attribute)\n");
			pojo.append("    {\n");
			pojo.append(expression);
			pojo.append("        else\n");
			pojo.append("        {\n");
			pojo.append("            return null;\n");
			pojo.append("        }\n");
			pojo.append("    }\n");
		}
		else
		{
			pojo.append("\n");
			pojo.append("    /**\n");
			pojo.append("     *\n");
			pojo.append("     * This method is for internal use only.\n");
			pojo.append("     *\n");
			pojo.append("     */\n");

			pojo.append("    public Entity newInstance(String attribute)\n");
			pojo.append("    {\n");
			pojo.append("            return null;\n");
			pojo.append("    }\n");
		}
	}

	private boolean addAttributesToReadRequest(File srcDir, OperationDefinition opDefn, String pkgName,
			String entityName, String superClass, StringBuffer request, boolean hasConstants,
			List<Attribute> exposedAttributes) throws FileException
	{
		for (Attribute exposedAttribute : exposedAttributes)
		{

			String constantName = StringUtil.createConstant(getAttributeName(exposedAttribute, opDefn));
			constantName.replaceAll(" ", "");

			if (exposedAttribute.getName().indexOf(".") == -1)
			{
				String attDescription = getAttributeDescription(entityName, exposedAttribute, opDefn);
				request.append("    /**\n");
				request.append("     * " + attDescription + "\n");
				request.append("     */\n");

				request.append("   public static final Attribute " + constantName + " = new Attribute(\""
						+ exposedAttribute.getName() + "\");\n\n");
			}
			hasConstants = true;
			if (exposedAttribute.isConstrained())
			{
				generateClientConstants(srcDir, opDefn, pkgName, exposedAttribute);
			}
		}
		return hasConstants;
	}

	protected String getAttributeName(Attribute input, OperationDefinition opDefn)
	{
		return input.getName();
	}

	protected String getTypeName(Type type)
	{
		return type.getName();
	}

	protected String getOperationName(OperationDefinition operationDefn)
	{
		return operationDefn.getName();
	}

	protected String getSimpleClassName(EntityDefinition entityDefn)
	{
		return entityDefn.getSimpleClassName();
	}

	private void populateCreateUpdateExampleForEntityAttributes(StringBuffer example, Attribute input, int entityNumber,
			OperationDefinition opDefn)
	{
		String typeName = "";
		if (input.getName().indexOf(".") != -1)
			typeName = ClassUtil.getSimpleName(input.getAttributes(true).get(0).getType().getClassName(), true);

		if (input.isDerived())
			typeName = ClassUtil.getSimpleName(input.getDerivedFromAttribute(false).getType().getClassName(), true);
		else
			typeName = ClassUtil.getSimpleName(input.getType().getClassName(), true);

		typeName = typeName.replaceAll(" ", "").trim();

		String inputName = getAttributeName(input, opDefn);
		String setterMethodName = "set" + StringUtil.getCapitalizedName(inputName);

		String pojoName = Character.toLowerCase(typeName.charAt(0)) + typeName.substring(1) + "" + entityNumber;

		example.append("        /*\n");
		example.append("        " + typeName + " " + pojoName + " = new " + typeName + "();\n");
		example.append("        " + pojoName
				+ ".set(\"id\",22);// if the relationship is Many-To-One, the id must be set\n");
		example.append("        request." + setterMethodName + "(");
		example.append("" + pojoName);
		example.append(");\n        */\n");
	}

	private static void fillInTryBlockForServiceRequestExample(OperationDefinition opDefn, String entityName,
			StringBuffer example, String collectionName, String noCollectionName)
	{
		String lowerCase = Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1);
		ServiceType type = ((ServiceDefinition) opDefn).getType();

		String listName = entityName.toLowerCase();
		if (listName.endsWith("s"))
			listName += "es";
		else if (listName.endsWith("y"))
			listName = listName.substring(0, listName.length() - 1) + "ies";
		else
			listName += "s";

		if (type == ServiceType.READ)
		{
			example.append("            List<" + entityName + "> " + listName + " = request.executeRequest();\n");
			if (entityName.endsWith("s"))
			{
				example.append("            s_log.info(\"Retrieved \" + " + listName + ".size() + \" " + lowerCase
						+ "es:\");\n");
				example.append("            for(" + entityName + " " + lowerCase + " : " + listName + ")\n");
			}
			else if (entityName.endsWith("y"))
			{
				String numName = lowerCase.substring(0, lowerCase.length() - 1);
				example.append("            s_log.info(\"Retrieved \" + " + listName + ".size() + \" " + numName
						+ "ies:\");\n");
				example.append("            for(" + entityName + " " + lowerCase + " : " + listName + ")\n");
			}
			else
			{
				example.append("            s_log.info(\"Retrieved \" + " + listName + ".size() + \" " + lowerCase
						+ "s:\");\n");
				example.append("            for(" + entityName + " " + lowerCase + " : " + listName + ")\n");
			}

			example.append("            {\n");
			if (collectionName.isEmpty())
				example.append("                s_log.info(" + lowerCase + "+\" , \" + " + lowerCase
						+ ".get(\"" + noCollectionName + "\"));\n");
			else
				example.append("                s_log.info(" + lowerCase + "+\" , \" + " + lowerCase
						+ ".get(\"" + collectionName + "\"));\n");
			example.append("            }\n");

			example.append("            // you can also fetch any particular " + entityName + " by key\n");
			example.append("            // request.setCredentials(username, password);\n");
			example.append("            // " + entityName + " " + lowerCase + " = request.findByKey(15556);\n");
			example.append("            // s_log.info(" + lowerCase + ".getId());\n");
			example.append("        }\n");
		}
		else if (type == ServiceType.CREATE)
		{
			example.append("            // submit the request and return a copy of the User (2 network calls)\n");
			example.append("            //" + entityName + " " + lowerCase + " = request.create" + entityName
					+ "();\n");
			example.append("            //s_log.info(\"" + entityName + " created: \" + " + lowerCase + ");\n");
			example.append("\n");
			example.append("            // or just submit the request and return the URI of the newly-created User (1 network call)\n");
			example.append("            String url = request.executeRequest();\n");
			example.append("            s_log.info(url);\n");
			example.append("        }\n");
		}
		else if (type == ServiceType.DELETE)
		{
			example.append("            int rowsAffected = request.executeRequest();\n");
			example.append("            s_log.info(Integer.toString(rowsAffected));\n");
			example.append("        }\n");
		}
		else if (type == ServiceType.UPDATE)
		{
			example.append("            int rowsAffected = request.executeRequest();\n");
			example.append("            s_log.info(Integer.toString(rowsAffected));\n");
			example.append("        }\n");
		}
	}

	private void populateCreateAndUpdateExampleForPrimitiveAttributes(StringBuffer example, Attribute input,
			OperationDefinition opDefn)
	{
		String inputName = getAttributeName(input, opDefn);
		String setterMethodName = "set" + StringUtil.getCapitalizedName(inputName);
		example.append("        request." + setterMethodName + "(");

		if (input.isDerived())
		{
			input = input.getDerivedFromAttribute(false);
		}

		if (input.isBoolean())
		{
			example.append("true");
		}
		else if (input.isConstrained())
		{
			String constantsClassName = StringUtil.createJavaIdentifier(inputName, true);
			String firstConstant = StringUtil
					.createConstant(input.getConstrainedValues().get(0).getDisplay());
			example.append(constantsClassName + "." + firstConstant);
		}
		else if (input.getType() == SimpleType.TIME)
			example.append("new Time(System.currentTimeMillis())");
		else if (input.isDate())
		{
			if (input.getType() == SimpleType.TIMESTAMP)
				example.append("new Timestamp(System.currentTimeMillis())");
			else
				example.append("new Date()");
		}
		else if (input.isNumeric())
		{
			if (!input.getType().getName().equals("BigDecimal"))
				example.append("5");
			else
				example.append("new BigDecimal(5)");
		}
		else
		{
			example.append("\"test\"");
		}
		example.append(");");

		if (input.getType() instanceof EntityDefinition)
			example.append(" // an existing " + getTypeName(input.getType()) + "Note: you must set the id");

		example.append("\n");
	}

	private void populateCreateUpdateExampleForCollectionAttributes(StringBuffer example, Attribute input,
			int collectionNumber, OperationDefinition opDefn)
	{
		String pojoName = "";
		ServiceDefinition create = null;
		ServiceDefinition read = null;
		if (input.isDerived())
		{
			pojoName = ClassUtil.getSimpleName(input.getDerivedFromAttribute(false).getElementType().getClassName(), true);
			create = input.getDerivedFromAttribute(false).getElementType().getDefaultCreateServiceDefinition(true);
			read = input.getDerivedFromAttribute(false).getElementType().getDefaultReadServiceDefinition(true);
		}
		else
		{
			pojoName = ClassUtil.getSimpleName(input.getElementType().getClassName(), true);
			create = input.getElementType().getDefaultCreateServiceDefinition(true);
			read = input.getElementType().getDefaultReadServiceDefinition(true);
		}
		pojoName = pojoName.replaceAll(" ", "");
		String collectionPojo = Character.toLowerCase(pojoName.charAt(0)) + pojoName.substring(1) + ""
				+ collectionNumber;

		StringBuffer collectionBuilder = new StringBuffer();
		collectionBuilder.append("        " + pojoName + " " + collectionPojo + "= new " + pojoName + "();\n");

		ArrayList<Attribute> inputs = new ArrayList<Attribute>();
		if (create != null)
		{
			inputs.addAll(create.getInputsInOrder(false));
		}
		else if (create == null)
		{
			if (read != null)
			{
				inputs.addAll(read.getExposedAttributes());
			}
			else
			{
				// neither create nor read defined
				if (input.isDerived())
				{
					for (Attribute att : input.getDerivedFromAttribute(false).getElementType().getAttributes())
					{
						if (!(att.isCollection() || att.getType() instanceof EntityDefinition))
							inputs.add(att);
					}
				}
				else
				{
					for (Attribute att : input.getElementType().getAttributes())
					{
						if (!(att.isCollection() || att.getType() instanceof EntityDefinition))
							inputs.add(att);
					}
				}
			}
		}

		for (Attribute att : inputs)
		{
			String attName = getAttributeName(att, opDefn);
			if (att.isCollection() || att.getType() instanceof EntityDefinition || att.isDate()
					|| att.getType() == SimpleType.TIME || att.getName().equals("id"))
				continue;

			String setterMethodName = "set" + StringUtil.getCapitalizedName(attName);
			collectionBuilder.append("        " + collectionPojo + "." + setterMethodName + "(");

			if (att.isDerived())
			{
				att = att.getDerivedFromAttribute(false);
			}

			if (att.isBoolean())
			{
				collectionBuilder.append("true");
			}
			else if (att.isConstrained())
			{
				String constantsClassName = StringUtil.createJavaIdentifier(attName, true);
				String firstConstant = StringUtil.createConstant(att.getConstrainedValues().get(0)
						.getDisplay());
				collectionBuilder.append(constantsClassName + "." + firstConstant);
			}
			else if (att.isNumeric())
			{
				if (!att.getType().getName().equals("BigDecimal"))
					collectionBuilder.append("5");
				else
					collectionBuilder.append("new BigDecimal(5)");
			}
			else if (!(att.getType() instanceof EntityDefinition))
			{
				int length = att.getLength();
				if (length < 4)
					collectionBuilder.append("\"te\"");
				else
				{
					if (!(att.getName().indexOf("Number") == -1 && att.getName().indexOf("number") == -1))
						collectionBuilder.append("\"5555550100\"");
					else
						collectionBuilder.append("\"test\"");

				}
			}
			collectionBuilder.append(");\n");
		}

		String inputName = getAttributeName(input, opDefn);
		String addToName = Character.toUpperCase(inputName.charAt(0)) + inputName.substring(1);
		collectionBuilder.append("        " + collectionPojo
				+ ".set(\"id\", 22);// if the relationship is Many-To-Many, the id must be set\n");

		if (!inputs.isEmpty())
		{
			example.append("        /*\n");
			example.append(collectionBuilder.toString());
			example.append("        request.addTo" + addToName + "(" + collectionPojo + ");\n        */\n");
		}
	}

	private void initializeExampleClass(OperationDefinition opDefn, String simpleClassName, StringBuffer baseURL,
			StringBuffer example)
	{
		example.append("\n");
		example.append("/**\n");
		example.append(" * Example of submitting a " + getOperationName(opDefn) + " request.\n");
		example.append(" */\n");
		example.append("public class " + simpleClassName + " extends " + Object.class.getSimpleName() + "\n");
		example.append("{\n");
		example.append("    private static final Logger s_log = Logger.getLogger("
				+ simpleClassName + ".class.getCanonicalName());\n");
		example.append("\n");
		example.append("    // this example uses simple parameter-based username/password authentication;\n");
		example.append("    // contact your system administrator for the specific authentication methods supported\n");
		example.append("    // in your environment or the specific system you are accessing\n");
		example.append("    public static void main(String[] args)\n");
		example.append("    {\n");
		example.append("        String baseURL = \"" + baseURL + "\";\n");
		example.append("        " + ClassUtil.getSimpleName(opDefn.getClientClassName()) + " request = new "
				+ ClassUtil.getSimpleName(opDefn.getClientClassName()) + "(baseURL);\n");
		example.append("        request.setAuthenticationMethod(AuthenticationMethod.PARAMETERS);\n");
		example.append("        request.setCredentials(\"admin\",\"admin\");\n");
	}

	private static void addImportsToExampleClass(OperationDefinition opDefn, List<String> importList,
			StringBuffer example)
	{
		for (Attribute input : opDefn.getInputsInOrder(true))
		{
			if (!(input.getType() instanceof EntityDefinition)
					&& input.getType().getClassName().indexOf(".") != -1
					// java.lang types need no import
					&& !input.getType().getClassName().startsWith("java.lang.")
					&& !input.getType().getClassName().startsWith("com.ibm.")
					// no need to import Set
					&& !input.getType().getClassName().equals("java.util.Set")
					&& !importList.contains(input.getType().getClassName()))
			{
				importList.add(input.getType().getClassName());
			}
		}

		Collections.sort(importList);
		for (String importClassName : importList)
		{
			example.append("import " + importClassName + ";\n");
		}

		example.append("import com.ibm.tenx.ws.client.WebServiceException;\n");
		example.append("import com.ibm.tenx.ws.client.ServiceRequest.AuthenticationMethod;\n");
		example.append("import " + Logger.class.getCanonicalName() + ";\n");
		example.append("import " + Level.class.getCanonicalName() + ";\n");
		if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead())
			example.append("import java.util.List;\n");
	}

	private static boolean containsCollectionOrEntity(List<Attribute> exposedAttributes)
	{
		for (Attribute att : exposedAttributes)
		{
			if (att.isCollection()
					|| (att.getType() instanceof EntityDefinition || (att instanceof AttributeChain)))
				return true;
		}
		return false;
	}

	private static boolean containsSimpleDateAttribute(List<Attribute> exposedAttributes)
	{
		for (Attribute att : exposedAttributes)
		{
			if (att.getType() == SimpleType.SIMPLE_DATE)
				return true;
		}

		return false;
	}

	private String getAttributeDescription(String entityName, Attribute exposedAttribute, OperationDefinition opDefn)
	{
		String attDescription = exposedAttribute.getDescription();
		if (exposedAttribute instanceof AttributeChain)
		{
			attDescription = exposedAttribute.getAttributes(true).get(0).getDescription();
		}
		if (attDescription == null)
		{
			AttributeRole role = exposedAttribute.getRole();
			switch (role)
			{
				case CREATED_BY:
					attDescription = MetadataMessages.CREATED_BY_DESCRIPTION.args(entityName).translate(Locale.ENGLISH);
					break;
				case MODIFIED_BY:
					attDescription = MetadataMessages.MODIFIED_BY_DESCRIPTION.args(entityName).translate(Locale.ENGLISH);
					break;
				case CREATION_DATE:
					attDescription = MetadataMessages.CREATION_DATE_DESCRIPTION.args(entityName)
							.translate(Locale.ENGLISH);
					break;
				case MODIFICATION_DATE:
					attDescription = MetadataMessages.MODIFICATION_DATE_DESCRIPTION.args(entityName).translate(Locale.ENGLISH);
					break;
				case VERSION_IDENTIFIER:
					attDescription = MetadataMessages.VERSION_IDENTIFIER_DESCRIPTION.args(entityName)
							.translate(Locale.ENGLISH);
					break;
				default:
					String name = getAttributeName(exposedAttribute, opDefn);
					if (exposedAttribute instanceof AttributeChain)
						name = getAttributeName(exposedAttribute.getAttributes(true).get(0), opDefn);
					attDescription = "The " + name + " of " + entityName;
					break;
			}
		}
		return attDescription;
	}

	private static void addAttributesFromCreateOrUpdateService(Collection<Attribute> exposedAttributes,
			List<Attribute> addOn)
	{
		List<Attribute> buffer = new ArrayList<Attribute>();
		for (Attribute att : addOn)
		{
			boolean add = true;
			// check if name exists in exposed
			for (Attribute existing : exposedAttributes)
			{
				if (existing.getName().equals(att.getName()))
				{
					add = false;
					continue;
				}

				// don't add if it is already the start of a nested name in
				// the exposed attributes
				if (existing.getName().indexOf(".") != -1
						&& (existing.getName().toLowerCase().startsWith(att.getName().toLowerCase())))
				{
					add = false;
					continue;
				}
			}

			if (add)
			{
				buffer.add(att);
			}
		}
		exposedAttributes.addAll(buffer);
	}

	/**
	 * This method adds the attributes of privately owned children, if any.
	 *
	 * @param inputs
	 * @param isUpdate
	 * @param map
	 */
	private static void addChildUpdateOrCreateAttributes(List<Attribute> inputs, boolean isUpdate,
			Map<EntityDefinition, LinkedHashSet<Attribute>> map)
	{
		for (Attribute input : inputs)
		{
			// add child attribute inputs if private relationship
			if (AttributeDefinition.getEffectiveRelationshipType(input) == RelationshipType.PRIVATELY_OWNED)
			{
				EntityDefinition childDef = (EntityDefinition) input.getTypeOrElementType();
				// check if the entity exists in the map
				if (!map.containsKey(childDef))
				{
					map.put(childDef, new LinkedHashSet<Attribute>());
				}
				// add child update inputs
				List<Attribute> childInputs;
				if (isUpdate)
					childInputs = childDef.getDefaultUpdateServiceDefinition().getInputsInOrder(true);
				else
					childInputs = childDef.getDefaultCreateServiceDefinition().getInputsInOrder(true);
				if (childInputs.isEmpty())
					childInputs.addAll(childDef.getAttributes());
				addAttributesFromCreateOrUpdateService(map.get(childDef), childInputs);
			}
		}
	}
}
