/*
 * Empty activity subclass; it adds nothing to the platform's Activity behaviour.
 */
package org.jalnelio;

import android.app.Activity;

public class ToutorialActivity extends Activity {
}
