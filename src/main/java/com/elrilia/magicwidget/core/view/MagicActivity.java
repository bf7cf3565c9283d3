/*
 * An Activity subclass that adds no behaviour of its own.
 */
package com.elrilia.magicwidget.core.view;

import android.app.Activity;

public class MagicActivity extends Activity{
}
