/*
 * Application subclass with no members, so it inherits the platform's default application behavior
 * unchanged.
 */
package jp.co.obronor.PC7DMM;

import android.app.Application;

public class PC20Link extends Application {
}
