package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBRadioButton;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;

import javax.swing.JComponent;

class SshTypeHandler extends CreateRemoteSdkForm.TypeHandler {
    final /* synthetic */ CreateRemoteSdkForm this$0;

    SshTypeHandler(CreateRemoteSdkForm this$0, JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
        super(radio, panel, preferredFocusedComponent, id);
        this.this$0 = this$0;
    }

    public void onSelected() {
        this.this$0.plainSshSelected();
    }

    /**
     * Checks run in order and the first failure is returned: connection settings, then interpreter
     * path, then temp files path. credentialsRef is never filled here, even on success.
     */
    public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
        FileTransferConfig fileTransferConfig = this.this$0.getEditorCredentialsAsFileTransferConfig();
        ValidationInfo error = this.this$0.validateConnection(fileTransferConfig);
        if (error != null) {
            return error;
        } else if (StringUtil.isEmpty(getInterpreterPath())) {
            return new ValidationInfo(this.this$0.myBundleAccessor.message("remote.interpreter.unspecified.interpreter.path"), this.this$0.myInterpreterPathField);
        } else if (!this.this$0.myTempFilesPathVisible || !StringUtil.isEmpty(this.this$0.getTempFilesPath())) {
            return null;
        } else {
            return new ValidationInfo(this.this$0.myBundleAccessor.message("remote.interpreter.unspecified.temp.files.path"), this.this$0.myHelpersPathField);
        }
    }
}
