/*
 * Shows toasts at the screen centre, either plain text or an image beside the text; each call
 * builds a new Toast and stores it in the shared static field, replacing the previous reference.
 */
package com.torverel.installer.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 消息提示框
 */
public class ToastUtil {

    private static Toast toast;
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    private static int LENGTH_SHORT = Toast.LENGTH_SHORT;

    // 文本吐司
    public static void TextToast(Context context, CharSequence text, int duration) {
        toast = Toast.makeText(context, text, duration);
        // 设置toast在屏幕中央
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 带有图片的吐司
    public static void ImageToast(Context context, int resId, CharSequence text, int duration) {
        // 创建文本吐司，续设后在显示
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // 设置toast在屏幕中央
        toast.setGravity(Gravity.CENTER, 0, 0);
        // 获得Toast中显示的View
        View toastViewText = toast.getView();

        // 创建一个ImageView，然后显示
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);

        // 获得一个线性布局
        LinearLayout linearLayout = new LinearLayout(context);
        // 给线性布局添加图片和文本
        linearLayout.addView(imageView);
        // The text toast's own view goes after the image in a LinearLayout, whose default
        // horizontal orientation puts the image on its left, and the layout then replaces the
        // toast's view before show.
        linearLayout.addView(toastViewText);

        toast.setView(linearLayout);
        toast.show();
    }
}
