/*
 * Registration screen. It checks the email, the password, its confirmation and a free-text reason,
 * stops at the first failing check with a toast, and otherwise passes the values to
 * ApiClient.SignUP. SignUP reports the server's answer and returns to the login screen on success.
 */
package com.rennolix.appstoreanalytics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class RegisterActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate to set the enter and exit animations for this transition.
        overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    /**
     * Checks run in a fixed order (email format, password, confirmation, match, reason), and only
     * the first failure is reported.
     */
    public void RegisterClicked(View view) {

        String email = Utility.getTextFromTextField(this.getWindow(),R.id.registerEmailTextField);
        String password = Utility.getTextFromTextField(this.getWindow(),R.id.registerPasswordTextField);
        String confirmPassword = Utility.getTextFromTextField(this.getWindow(),R.id.registerConfirmPasswordTextField);
        String why = Utility.getTextFromTextField(this.getWindow(),R.id.whyTextField);

        if(!Utility.isValidEmail(email))
        {
            Utility.showToastMessage(this,"Please enter valid email address");
            return;
        }

        if(password.isEmpty()){
            Utility.showToastMessage(this,"Please enter password");
            return;
        }
        if(confirmPassword.isEmpty()){
            Utility.showToastMessage(this,"Please enter password again");
            return;
        }
        // Compares the exact text, so any difference in case or spacing counts as a mismatch.
        if(!password.equals(confirmPassword)){
            Utility.showToastMessage(this,"Password do not match");
            return;
        }
        if(why.isEmpty()){
            Utility.showToastMessage(this,"Please enter what you want from this app");
            return;
        }

        // Only reached when every check has passed. SignUP shows its own progress dialog and the
        // result toast.
        ApiClient.SignUP(RegisterActivity.this, email, password,why);

    }

}
