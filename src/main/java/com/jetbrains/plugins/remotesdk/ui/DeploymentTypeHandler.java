package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.components.JBRadioButton;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;

import javax.swing.JComponent;

class DeploymentTypeHandler extends CreateRemoteSdkForm.TypeHandler {
    final /* synthetic */ CreateRemoteSdkForm this$0;

    DeploymentTypeHandler(CreateRemoteSdkForm this$0, JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
        super(radio, panel, preferredFocusedComponent, id);
        this.this$0 = this$0;
    }

    public void onSelected() {
        // Aligns the interpreter path label with the deployment form's label before notifying that
        // form.
        this.this$0.myInterpreterPathLabel.setAnchor(this.this$0.myDeploymentForm.getNavigatableLabel());
        this.this$0.myDeploymentForm.deploymentSelected();
    }

    /**
     * On success the deployment's SSH credentials are stored in credentialsRef as a
     * FileTransferConfig. On failure credentialsRef is left untouched.
     */
    public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
        ValidationInfo error = this.this$0.myDeploymentForm.validate();
        if (error != null) {
            return error;
        }
        credentialsRef.set(CreateRemoteSdkForm.credentialsAsFileTransferConfig(this.this$0.myDeploymentForm.getDeploymentCredentials().getSshCredentials()));
        return null;
    }
}
