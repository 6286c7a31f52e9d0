/*
 * Keeps the LoginActivity name while taking all of its behavior from NewLoginActivity.
 */
package dk.velberel.bnet.activities;

import dk.velberel.bnet.activities.login.NewLoginActivity;

public class LoginActivity extends NewLoginActivity {
}
