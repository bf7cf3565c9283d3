/*
 * Shows the widget guide screen and sends its three controls to one click handler: the try button
 * opens the device home screen, while the cancel button and the back image both close this screen.
 */
package com.elrilia.magicwidget.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.MagicActivity;

public class MagicWidgetGuideActivity extends MagicActivity implements View.OnClickListener {

    private ImageView mBack;

    private Button mTry;

    private Button mCancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_widget_guide_act);

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTry = (Button) findViewById(R.id.try_it_now);
        mTry.setOnClickListener(this);

        mCancle = (Button) findViewById(R.id.guide_cancel);
        mCancle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTry)) {
            // An ACTION_MAIN intent with CATEGORY_HOME resolves to the launcher; this activity is
            // not finished here, so it stays in the back stack.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (v.equals(mCancle) || v.equals(mBack)) {
            finish();
        }
    }
}
