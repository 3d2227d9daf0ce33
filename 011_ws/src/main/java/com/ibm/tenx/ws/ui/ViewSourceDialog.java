/*
 * Shows the Java source of a named class in a fixed-size dialog that cannot be resized, minimised
 * or maximised. The class name becomes a resource path, so "a.b.Foo" gives the title "Foo.java"
 * and loads "a/b/Foo.java". When loading fails with BaseException, the dialog shows an error
 * message naming that path instead of the editor.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.ui.CodeEditor;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

class ViewSourceDialog extends Dialog {
  ViewSourceDialog(String className) {
    super(ClassUtil.getSimpleName(className) + ".java", 835, 650, true, Buttons.CLOSE);
    setMinimizable(false);
    setMaximizable(false);
    setResizable(false);

    String resource = className.replace('.', '/') + ".java";
    try {
      String source = StreamUtil.getString(resource);
      CodeEditor editor = new CodeEditor(source);
      editor.setWidth(800);
      setContent(editor);
    } catch (BaseException e) {
      setContent(new ErrorMessage(WebServiceMessages.SOURCE_CODE_NOT_FOUND.args(resource)));
    }
  }
}
