package dk.velberel.bnet.activities.login

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the flat login screen (NewLoginActivity): a plain AppCompat activity, without the
 * session resume of BaseActivity, since this is the screen that starts a session. The login
 * screen wraps its own context in the app's language.
 */
abstract class LoginFlatBase : AppCompatActivity()
