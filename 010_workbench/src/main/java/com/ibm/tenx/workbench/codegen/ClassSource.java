package com.ibm.tenx.workbench.codegen;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectDelete;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.ObjectUpdate;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.svc.ReadService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class ClassSource
{
    private EntityDefinition _entityDefn;
    private List<String> _imports = new ArrayList<String>();
    private List<Object> _content = new ArrayList<Object>();
    private boolean _existingSource = false;
    private List<AttributeDefinition> _keyAttributes;

    public ClassSource(EntityDefinition entityDefn)
    {
        this(entityDefn, null);
    }

    public ClassSource(EntityDefinition entityDefn, String src)
    {
        _entityDefn = entityDefn;

        if (src != null)
        {
            _existingSource = true;

            try
            {
                parse(src);
            }
            catch (Throwable e)
            {
                throw new RuntimeException("An error occurred parsing", e);
            }
        }
    }

    private void parse(String content) throws Throwable
    {
        int startAt = content.indexOf("public class ");

        if (startAt == -1)
        {
            throw new RuntimeException();
        }

        String importBlock = content.substring(0, startAt);
        parseImports(importBlock);

        startAt = content.indexOf("{", startAt);

        if (startAt == -1)
        {
            throw new RuntimeException();
        }

        startAt++; // skip the '{' character

        int endAt = content.indexOf("/**", startAt);

        while (endAt != -1)
        {
            if (isGenerated(content, endAt))
            {
                String chunk = content.substring(startAt, endAt);

                if (!isJustWhiteSpace(chunk))
                {
                    chunk = stripLeadingNewlines(chunk);
                    chunk = stripTrailingWhitespace(chunk);

                    _content.add(new UnstructuredContent(chunk));
                }

                startAt = endAt;
                endAt = getStructuredChunkEnd(content, startAt);
                String structuredChunk = content.substring(startAt, endAt);
                int index = structuredChunk.indexOf(" // end ");

                if (index == -1)
                {
                    throw new RuntimeException();
                }

                String elementName = structuredChunk.substring(index + 8).trim();

                if (structuredChunk.trim().endsWith("} // end " + elementName))
                {
                    _content.add(new MethodContent(elementName, structuredChunk));
                }
                else if (structuredChunk.trim().endsWith("; // end " + elementName))
                {
                    _content.add(new VariableContent(elementName, structuredChunk));
                }
                else
                {
                    throw new RuntimeException();
                }

                startAt = endAt;
                endAt = content.indexOf("/**", startAt);
            }
            else
            {
                // this does not appear to be a generated block, so find the NEXT doc
                // comment
                endAt = content.indexOf("/**", endAt + 1);
            }
        }

        String chunk = content.substring(startAt);

        if (chunk.length() > 1)
        {
            int lastBrace = chunk.lastIndexOf("}");

            if (lastBrace == -1)
            {
                throw new RuntimeException();
            }

            chunk = chunk.substring(0, lastBrace);

            if (!isJustWhiteSpace(chunk))
            {
                chunk = stripLeadingNewlines(chunk);
                chunk = stripTrailingWhitespace(chunk);
                _content.add(new UnstructuredContent(chunk));
            }
        }
    }

    private static String stripLeadingNewlines(String s)
    {
        int proposedStart = 0;
        int i = 0;
        int length = s.length();

        while (i < length)
        {
            char c = s.charAt(i);

            if (!Character.isWhitespace(c))
            {
                break;
            }

            i++;

            if (c == '\n')
            {
                proposedStart = i;
            }
        }

        return s.substring(proposedStart);
    }

    private static String stripTrailingWhitespace(String s)
    {
        for (int i = s.length() - 1; i >= 0; i--)
        {
            char c = s.charAt(i);

            if (!Character.isWhitespace(c))
            {
                return s.substring(0, i + 1);
            }
        }

        return "";
    }

    private void parseImports(String s)
    {
        int index = s.indexOf("import ");

        while (index != -1)
        {
            int end = s.indexOf(";", index);
            _imports.add(s.substring(index, end + 1));
            index = s.indexOf("import ", end);
        }
    }

    private boolean isJustWhiteSpace(String s)
    {
        int length = s.length();

        for (int i = 0; i < length; i++)
        {
            char c = s.charAt(i);

            if (!Character.isWhitespace(c))
            {
                return false;
            }
        }

        return true;
    }

    private int getStructuredChunkEnd(String content, int startAt)
    {
        int index = content.indexOf("// end", startAt);

        if (index == -1)
        {
            throw new RuntimeException();
        }

        int lineEnd = content.indexOf("\n", index);

        if (lineEnd == -1)
        {
            throw new RuntimeException();
        }

        return lineEnd;
    }

    private boolean isGenerated(String content, int startAt)
    {
        String chunk = content.substring(startAt).trim();
        int index = chunk.indexOf("/**");

        if (index == 0)
        {
            int commentEnd = chunk.indexOf("*/", index);

            if (commentEnd > -1)
            {
                String commentBlock = chunk.substring(index, commentEnd);

                if (commentBlock.indexOf("@generated") != -1)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public void addContent(Object content)
    {
        _content.add(content);
    }

    public void updateMethod(MethodContent method)
    {
        int size = _content.size();

        for (int i = 0; i < size; i++)
        {
            Object content = _content.get(i);

            if (content instanceof MethodContent)
            {
                MethodContent mc = (MethodContent) content;

                if (mc.getName().equals(method.getName()))
                {
                    // now find out if argTypes match
                    boolean same = false;

                    if (method.getArgCount() == mc.getArgCount())
                    {
                        same = true;

                        for (int j = 0; j < method.getArgCount(); j++)
                        {
                            if (!method.getArgType(j).equals(mc.getArgType(j)))
                            {
                                same = false;
                                break;
                            }
                        }
                    }

                    if (same)
                    {
                        mc.setContent(method.getContent());
                        return;
                    }
                }
            }
            else if (content instanceof UnstructuredContent)
            {
                String returnType = simplify(method.getReturnType());
                String temp = normalizeWhiteSpace(content.toString());
                String token = returnType + " " + method.getName() + "(";
                int index = temp.indexOf(token);

                if (index == -1)
                {
                    // also check with a space between method name and open paren
                    token = returnType + " " + method.getName() + " (";
                    index = temp.indexOf(token);
                }

                while (index != -1)
                {
                    int closeParen = temp.indexOf(")", index);

                    if (closeParen != -1)
                    {
                        int parenStart = temp.indexOf("(", index);
                        String args = temp.substring(parenStart + 1, closeParen);
                        StringTokenizer tokenizer = new StringTokenizer(args, ",");
                        int argNum = 0;
                        boolean perfectMatch = true;

                        while (tokenizer.hasMoreTokens())
                        {
                            String argDeclaration = tokenizer.nextToken().trim();
                            int spaceIndex = argDeclaration.indexOf(" ");

                            if (spaceIndex == -1)
                            {
                                perfectMatch = false;
                                break;
                            }

                            String argDeclaredType = simplify(argDeclaration.substring(0, spaceIndex).trim());

                            if (method.getArgCount() <= argNum)
                            {
                                perfectMatch = false;
                                break;
                            }

                            String lookingFor = simplify(method.getArgType(argNum));

                            if (!argDeclaredType.equals(lookingFor))
                            {
                                perfectMatch = false;
                                break;
                            }

                            argNum++;
                        }

                        if (perfectMatch && argNum == method.getArgCount())
                        {
                            return;
                        }
                    }

                    token = returnType + " " + method.getName() + "(";

                    int newIndex = temp.indexOf(token, index + 1);

                    if (newIndex == -1)
                    {
                        // also check with a space between method name and open paren
                        token = returnType + " " + method.getName() + " (";
                        newIndex = temp.indexOf(token, index + 1);
                    }

                    index = newIndex;
                }
            }
        }

        method.setContentUpdated(true);
        _content.add(method);
    }

    private String normalizeWhiteSpace(String s)
    {
        StringBuffer sb = new StringBuffer();
        int length = s.length();
        boolean lastWasWhiteSpace = true;

        for (int i = 0; i < length; i++)
        {
            char c = s.charAt(i);

            if (Character.isWhitespace(c))
            {
                if (!lastWasWhiteSpace)
                {
                    sb.append(' ');
                }

                lastWasWhiteSpace = true;
            }
            else
            {
                sb.append(c);
                lastWasWhiteSpace = false;
            }
        }

        return sb.toString();
    }

    private String simplify(String className)
    {
        if (className == null)
        {
            return "";
        }

        int index = className.lastIndexOf(".");

        if (index != -1)
        {
            return className.substring(index + 1);
        }

        return className;
    }

    public void updateVariable(VariableContent variable)
    {
        int size = _content.size();

        for (int i = 0; i < size; i++)
        {
            Object content = _content.get(i);

            if (content instanceof VariableContent)
            {
                VariableContent vs = (VariableContent) content;

                if (vs.getName().equals(variable.getName()))
                {
                    vs.setContent(variable.getContent());
                    return;
                }
            }
        }

        // we made it through without finding a variable with the same name,
        // so add it to the end
        variable.setContentUpdated(true);
        _content.add(variable);
    }

    public void setIncludeIdClass(List<AttributeDefinition> keyAttributes)
    {
        _keyAttributes = keyAttributes;
        if (keyAttributes.size() <= 1)
        {
            throw new BaseRuntimeException("Identity class is only needed for composite keys!");
        }
    }

    @Override
    public String toString()
    {
        String className = _entityDefn.getClassName();
        String packageName = ClassUtil.getPackageName(className) + ".generated";
        String simpleClassName = ClassUtil.getSimpleName(className);
        MyStringBuffer sb = new MyStringBuffer();

        sb.append(SystemProperties.getInstance().getDefaultCopyright() + "\n");

        if (packageName != null)
        {
            sb.appendLine("package " + packageName + ";");
            sb.appendLine("");
        }
        sb.appendLine("import " + Attribute.class.getName() + ";");
        sb.appendLine("import " + Entity.class.getName() + ";");
        sb.appendLine("import " + EntityDefinition.class.getName() + ";");
        List<AttributeDefinition> keyAttributes = _entityDefn.getKeyAttributes();
        if (keyAttributes.size() > 1)
        {
            boolean hasDate = false;
            boolean hasTimestamp = false;
            boolean hasSimpleDate = false;
            for (Attribute key : keyAttributes)
            {
                if (key.isDate())
                {
                    hasDate = true;
                    if (key.getType() != SimpleType.SIMPLE_DATE)
                    {
                        if (!hasTimestamp)
                        {
                            sb.appendLine("import " + Context.class.getName() + ";");
                            sb.appendLine("import " + DateUtil.class.getName() + ";");
                        }
                        hasTimestamp = true;
                    }
                    else
                    {
                        if (!hasSimpleDate)
                        {
                            sb.appendLine("import " + SimpleDateFormat.class.getName() + ";");
                        }
                        hasSimpleDate = true;
                    }
                }
            }
            if (hasDate)
            {
                sb.appendLine("import " + Date.class.getName() + ";");
            }
        }
        else if (!keyAttributes.isEmpty() && keyAttributes.get(0).getType() == SimpleType.SIMPLE_DATE)
        {
            sb.appendLine("import " + SimpleDateFormat.class.getName() + ";");
        }
        sb.appendLine("import " + MetadataManager.class.getName() + ";");
        sb.appendLine("import " + ObjectDelete.class.getName() + ";");
        sb.appendLine("import " + ObjectQuery.class.getName() + ";");
        sb.appendLine("import " + ObjectUpdate.class.getName() + ";");
        sb.appendLine("import " + PersistenceSession.class.getName() + ";");
        sb.appendLine("import " + ReadService.class.getName() + ";");

        int numImports = _imports.size();

        for (int i = 0; i < numImports; i++)
        {
            sb.appendLine(_imports.get(i));
        }

        if (_keyAttributes != null)
        {
            sb.appendLine("import java.io.Serializable;");
        }

        sb.appendLine("");
        sb
            .appendLine("/////////////////////////////////////////////////////////////////////");
        sb.appendLine("// THIS CLASS IS AUTOMATICALLY GENERATED BY DEVELOPER WORKBENCH");
        sb
            .appendLine("// Do not edit this class by hand as your changes will not be preserved");
        sb
            .appendLine("/////////////////////////////////////////////////////////////////////");

        sb.appendLine("/**");

        if (_entityDefn.getTable() == null)
        {
            sb.appendLine(" * " + _entityDefn.getSimpleClassName());
            sb.appendLine(" * This class is not mapped to any table.");
        }
        else
        {
            sb.appendLine(" * " + _entityDefn.getSimpleClassName() + " is mapped to the <B>"
                + _entityDefn.getTable() + "</B> table.");
        }

        if (_entityDefn.getDescription() == null
            || _entityDefn.getDescription().trim().length() == 0)
        {
            sb.appendLine(" * No further description is available.");
        }
        else
        {
            sb.appendLine(" * " + _entityDefn.getDescription());
        }

        sb.appendLine(" */");

        String classOrInterface = "class ";
        String abstractOrNot = "abstract ";
        boolean isNotAnInterface = !_entityDefn.isInterface();

        if (_entityDefn.isInterface())
        {
            classOrInterface = "interface ";
            abstractOrNot = "";
        }

        String extendsWhat = _entityDefn.getSuperclassName();

        if (isNotAnInterface)
        {
            // only "entity" classes use the default superclass
            if (extendsWhat == null)
            {
                extendsWhat = Entity.class.getName();
            }

            if (extendsWhat.equals(Entity.class.getName()))
            {
                extendsWhat = ClassUtil.getSimpleName(extendsWhat);
            }
        }

        if (extendsWhat == null)
        {
            extendsWhat = "";
        }
        else
        {
            extendsWhat = " extends " + extendsWhat;
        }

        String implementsWhat = "";

        if (_entityDefn.getImplements() != null && _entityDefn.getImplements().trim().length() > 0
            && isNotAnInterface)
        {
            implementsWhat = " implements " + _entityDefn.getImplements().trim();
        }

        sb.appendLine("@SuppressWarnings(\"all\")");
        sb.appendLine("public " + abstractOrNot + classOrInterface + simpleClassName + extendsWhat
            + implementsWhat);
        sb.appendLine("{");

        int size = _content.size();

        for (int i = 0; i < size; i++)
        {
            Object content = _content.get(i);

            if (content instanceof StructuredContent)
            {
                StructuredContent sc = (StructuredContent) content;

                if (!_existingSource || sc.isContentUpdated())
                {
                    sb.appendLine(sc.getContent());
                }
            }
            else
            {
                sb.appendLine(content);
            }
        }

        if (_keyAttributes != null && isNotAnInterface)
        {
            String idClassName = simpleClassName + "Id";
            sb.appendLine("    /**");
            sb.appendLine("     * Identity class for " + simpleClassName);
            sb.appendLine("     */");
            sb.appendLine("    public static class " + idClassName + " extends Object implements Serializable");
            sb.appendLine("    {");
            for (AttributeDefinition keyAttribute : _keyAttributes)
            {
                sb.appendLine("        private " + keyAttribute.getType().getClassName() + " " + keyAttribute.getName(true) + ";");
            }
            int numKeyAttributes = _keyAttributes.size();
            sb.appendLine("");
            sb.appendLine("        public " + idClassName + "()");
            sb.appendLine("        {");
            sb.appendLine("            super();");
            sb.appendLine("        }");
            sb.appendLine("");
            sb.appendLine("        @Override");
            sb.appendLine("        public boolean equals(Object that)");
            sb.appendLine("        {");
            sb.appendLine("            if (this == that)");
            sb.appendLine("            {");
            sb.appendLine("                return true;");
            sb.appendLine("            }");
            sb.appendLine("            else if (that != null && that instanceof " + idClassName + ")");
            sb.appendLine("            {");
            sb.appendLine("                " + idClassName + " thatId = (" + idClassName + ") that;");
            sb.appendLine("");
            StringBuffer equals = new StringBuffer();
            for (int i = 0; i < numKeyAttributes; i++)
            {
                if (i > 0)
                {
                    equals.append(" &&\n                    ");
                }
                String fieldName = _keyAttributes.get(i).getName(true);
                equals.append("(" + fieldName + " == thatId." + fieldName + " || (" + fieldName + " != null && " + fieldName + ".equals(thatId." + fieldName + ")))");
            }
            equals.append(";");
            sb.appendLine("                return " + equals);
            sb.appendLine("            }");
            sb.appendLine("");
            sb.appendLine("            return false;");
            sb.appendLine("        }");
            sb.appendLine("");
            sb.appendLine("        @Override");
            sb.appendLine("        public int hashCode()"); 
            sb.appendLine("        {");
            StringBuffer hashCode = new StringBuffer();
            for (int i = 0; i < numKeyAttributes; i++)
            {
                if (i > 0)
                {
                    hashCode.append(" ^\n                ");
                }
                String fieldName = _keyAttributes.get(i).getName(true);
                hashCode.append("((" + fieldName + " == null) ? 0 : " + fieldName + ".hashCode())");
            }
            hashCode.append(";");
            sb.appendLine("            return " + hashCode);
            sb.appendLine("        }");
            sb.appendLine("");
            sb.appendLine("        @Override");
            sb.appendLine("        public String toString()"); 
            sb.appendLine("        {");
            StringBuffer toString = new StringBuffer();
            for (int i = 0; i < numKeyAttributes; i++)
            {
                if (i > 0)
                {
                    toString.append(" + \":\" + ");
                }
                String fieldName = _keyAttributes.get(i).getName(true);
                if (_keyAttributes.get(i).getType() == SimpleType.SIMPLE_DATE)
                {
                    // SimpleDate is timeless so don't convert, just leave it alone
                    fieldName = "new SimpleDateFormat(\"yyyy-MM-dd\").format(new Date(" + fieldName + ".getTime()))";
                }
                else if(_keyAttributes.get(i).isDate() && _keyAttributes.get(i).getType() != SimpleType.SIMPLE_DATE)
                {
                    // other dates are rendered as ISO 8601 in the context's time zone
                    fieldName = "DateUtil.toISO8601(new Date(" + fieldName + ".getTime()), Context.currentContext().getTimeZone())";
                }
                toString.append(fieldName);
            }
            toString.append(";");
            sb.appendLine("            return " + toString);
            sb.appendLine("        }");
            sb.appendLine("");
            for (AttributeDefinition keyAttribute : _keyAttributes)
            {
                sb.appendLine("        public " + keyAttribute.getType().getClassName() + " get" + keyAttribute.getName().substring(0, 1).toUpperCase() + keyAttribute.getName().substring(1) + "()");
                sb.appendLine("        {");
                sb.appendLine("            return " + keyAttribute.getName(true) + ";");
                sb.appendLine("        }");
                sb.appendLine("");
            }
            sb.appendLine("    }");
        }

        sb.appendLine("}");

        return sb.toString();
    }

    private static class MyStringBuffer
    {
        private StringBuffer _sb = new StringBuffer();

        MyStringBuffer()
        {

        }

        void append(String s)
        {
            _sb.append(s);
        }

        void appendLine(Object s)
        {
            _sb.append(s);
            _sb.append('\n');
        }

        @Override
        public String toString()
        {
            return _sb.toString();
        }
    }
}
