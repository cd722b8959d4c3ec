/*
 * Builds a row with a left icon, a text label and a right icon by inflating
 * open_door_permision_item into this RelativeLayout. Each constructor runs setupViews, which
 * applies the OpenDoorPermisionItem XML attributes once. Absent attributes leave the layout's own
 * text and images in place, except the text color, which falls back to R.color.black. The public
 * setters then change the same three children.
 */
package com.torsano.cwidget.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.cwidget.R;

/**
 * 开门权限item
 */
public class OpenDoorPermisionItem extends RelativeLayout {
    private ImageView ivItemIcon;
    private TextView tvContent;
    private ImageView ivRightIcon;

    public OpenDoorPermisionItem(Context context) {
        this(context, null);
    }

    public OpenDoorPermisionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    @TargetApi(11)
    public OpenDoorPermisionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.open_door_permision_item, this);
        ivItemIcon = (ImageView) findViewById(R.id.open_door_icon);
        tvContent = (TextView) findViewById(R.id.tv_opendoor_content);
        ivRightIcon = (ImageView) findViewById(R.id.open_door_iv);
        // Icons here are set as the image source, not as the background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OpenDoorPermisionItem);
        String name = a.getString(R.styleable.OpenDoorPermisionItem_OpenDoorItemName);
        if(!TextUtils.isEmpty(name)){
            tvContent.setText(name);
        }
        Drawable icon = a.getDrawable(R.styleable.OpenDoorPermisionItem_OpenDoorItemIcon);
        if(icon != null){
            ivItemIcon.setImageDrawable(icon);
        }
        // The label color is always set, taken from the attribute or else black.
        int textColor = a.getColor(R.styleable.OpenDoorPermisionItem_OpenDoorItemTextColor, getResources().getColor(R.color.black));
        tvContent.setTextColor(textColor);
        Drawable iconRight = a.getDrawable(R.styleable.OpenDoorPermisionItem_OpenDoorItemRightIcon);
        if(iconRight != null){
            ivRightIcon.setImageDrawable(iconRight);
        }
        a.recycle();
    }

    public void setItemContent(String text){
        tvContent.setText(text);
    }
    /**
     * The int is a string resource ID resolved by TextView.setText(int), not a number to display.
     */
    public void setItemContent(int text){
        tvContent.setText(text);
    }

    /**
     * Takes a drawable resource ID and replaces any icon set from attributes.
     */
    public void setLeftIcon(int drawble){
        ivItemIcon.setImageResource(drawble);
    }

    public void setRightIcon(int drawble){
        ivRightIcon.setImageResource(drawble);
    }

    public void setContentTextColor(int color){
        tvContent.setTextColor(color);
    }
}
