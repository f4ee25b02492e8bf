/*
 * Declares an empty Activity that adds nothing to the behaviour it inherits.
 */
package cn.alrelio.hushenbao;

import android.app.Activity;

public class InfoSend extends Activity {
}
