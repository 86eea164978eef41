/*
 * Places one clickable marker icon over a displayed image for each GalleryItemProduct, plus one
 * hidden label image per marker. Positions come from each product's fractional x and y, scaled to
 * the image size and offset so the image is centred on the screen. Each marker and its label carry
 * the same product code as their tag, which lets showLabelFor find the label for a tapped marker.
 * setMarkDataList and setAnchorClickListener must be called before layoutMarks, because
 * layoutMarks reads both while building the views; the context must be an Activity. rotateMarks
 * swings all markers together, and the label methods fade labels in and out.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtil;
import app.util.ScreenUtils;

public class MarkView extends RelativeLayout {

    private Context context;
    /**
     * Read only by layoutMarks; replacing it has no effect until layoutMarks runs again.
     */
    private List<GalleryListBean.GalleryItemProduct> markDataList;
    private View.OnClickListener anchorClickListener;
    /**
     * Rebuilt by each layoutMarks call, in the same order as the data list.
     */
    private List<ImageView> markViews;
    /**
     * Parallel to markViews: the label at each position belongs to the marker at the same
     * position.
     */
    private List<ImageView> labelViews;//文字标签
    /**
     * Taken from the decoded bitmap, so it is in pixels at the device density and matches the icon
     * drawn by each marker.
     */
    private int markWidth;//普通状态下的图标尺寸
    private float lastRotation;//上次旋转角度
    private boolean animating;//是否正在旋转动画中

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadMarkWidth();
    }

    private void loadMarkWidth(){

        Resources r = getResources();
        // The whole bitmap is decoded only to read its width once, in the constructor.
        Bitmap markBitmap = BitmapFactory.decodeResource(r, R.mipmap.product_floating);
        markWidth = markBitmap.getWidth();
    }

    //旋转mark的动画
    private void rotateMark(ImageView imgView,float rotation){

        // Pivoting at the top centre makes the marker swing from its top edge, the point that
        // layoutMarks places on the product position. getWidth is 0 until the view has been laid
        // out.
        imgView.setPivotX(imgView.getWidth()/2);
        imgView.setPivotY(0);
        // Every marker animates from the shared lastRotation, so all markers start from the same
        // angle and stay in step.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgView,"rotation",lastRotation,rotation);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new LinearInterpolator());

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A single flag serves all markers; rotateMarks ignores new angles while it is
                // true.
                animating = true;
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    //旋转mark图标
    public void rotateMarks(float rotation){

        // Rotation is skipped while the view is hidden, before any markers exist, and while a
        // previous swing is still running.
        if(getVisibility() != View.VISIBLE){
            return;
        }

        if(markViews == null || markViews.size() == 0){
            return;
        }

        if(animating){
            return;
        }

        // Small changes are ignored. For example, 10 to 12 degrees gives 2 < 3 and is skipped,
        // while 10 to -10 gives 20 and is applied.
        if(Math.abs(lastRotation - rotation) < 3){
            return;
        }

        for(ImageView markView : markViews){
            rotateMark(markView,rotation);
        }

        // Updated only after the animators have started, so the next swing starts from the angle
        // just requested.
        lastRotation = rotation;
    }
    //启动所有文字标签的动画
    public void startLabelAnimation(){

        LogUtil.logInfo("MarkView","executeLabelBgAnimation(): " + toString());
        if(labelViews == null || labelViews.size() == 0){
            return;
        }

        for(ImageView labelView : labelViews){
            final ImageView finalV = labelView;
            //alpha渐进效果
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(labelView,"alpha",0.0f,1.0f,0.0f);
            objectAnimator.setDuration(2000);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    finalV.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // On end the label is hidden and its alpha reset to 1, so a later showLabelFor
                    // fade or fadeOutFirstLabel starts from a normal value.
                    finalV.setVisibility(INVISIBLE);
                    finalV.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }

    }

    public void fadeOutFirstLabel(){

        if(labelViews == null || labelViews.size() == 0){
            return;
        }

        // Fades out only the first visible label in list order; the return after starting its
        // animator leaves any later visible labels as they are.
        for(ImageView labelView:labelViews){
            if(labelView.getVisibility() == VISIBLE){
                final ImageView finalV = labelView;
                //alpha渐出效果
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(labelView,"alpha",1.0f,0.0f);
                objectAnimator.setDuration(1000);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        finalV.setVisibility(INVISIBLE);
                        // The alpha is reset to 1 after hiding, so the next show does not start
                        // fully transparent.
                        finalV.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
                return;
            }
        }
    }

    public void hideLabels(){
        if(labelViews == null || labelViews.size() == 0){
            return;
        }
        for(ImageView labelView : labelViews){
            labelView.setVisibility(INVISIBLE);
        }
    }

    //展示text标签
    public void showLabelFor(View markView){

        if(markView == null){
            return;
        }
        if(labelViews == null || labelViews.size() == 0){
            return;
        }

        ImageView labelTarget = null;
        // Markers are given the product code as their tag in layoutMarks, so the tag is read back
        // here as that code; an empty or null code shows nothing.
        String markCode = (String)markView.getTag();
        if(TextUtils.isEmpty(markCode)){
            return;
        }
        for(ImageView labelView : labelViews){

            // String.valueOf turns a null label tag into the text "null", so the comparison below
            // cannot throw.
            String labelCode = String.valueOf(labelView.getTag());
            // Every label is visited: matching labels are shown and all others hidden. If two
            // products share a code, both labels become visible but only the last match gets the
            // fade-in.
            if(markCode.equals(labelCode)){
                labelTarget = labelView;
                labelView.setVisibility(VISIBLE);
            }else{
                labelView.setVisibility(INVISIBLE);
            }
        }
        if(labelTarget != null){
            // The matched label fades in from 0 to 1 over 1000 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(labelTarget,"alpha",0,1);
            objectAnimator.setDuration(1000);
            objectAnimator.start();
        }
        return;
    }

    public List<GalleryListBean.GalleryItemProduct> getMarkDataList() {
        return markDataList;
    }
    //布局mark图标和文字标签
    public void layoutMarks(int originWidth,int originHeight){

        LogUtil.logInfo("MarkView","updateMarkView(): " + toString());
        //清空所有子控件
        if(getChildCount() > 0){
            // All child views and both lists are cleared first, so repeated calls rebuild the
            // markers instead of adding more.
            removeAllViews();
        }
        if(markViews != null){
            markViews.clear();
        }
        if(labelViews != null){
            labelViews.clear();
        }

        // With no data, the view is left empty after the clearing above.
        if(markDataList == null || markDataList.size() == 0){
            return;
        }

        if(markViews == null){
            markViews = new ArrayList<ImageView>();
        }
        if(labelViews == null){
            labelViews = new ArrayList<ImageView>();
        }

        // The cast requires the view to have been created with an Activity context. The display
        // size is in pixels.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        //算出图片左右、上下留出的空隙
        int gapX = (deviceWidth - originWidth)/2;
        int gapY = (deviceHeight - originHeight) / 2;
        int padding = ScreenUtils.dpToPx(getContext(),10);
        //根据每个产品，分别布局图标控件
        for(GalleryListBean.GalleryItemProduct markData:markDataList){
            ImageView markImgView = new ImageView(context);
            markImgView.setImageResource(R.mipmap.product_floating);
            markImgView.setOnClickListener(anchorClickListener);
            //mark携带自己指向的目标产品编码,用于显示和该产品对应的文字标签
            markImgView.setTag(markData.getProductCode());

            markImgView.setPadding(padding,padding,padding, padding);//拓展点击区域

            // The icon's centre is put on the product point. With an image width of 900, x = 0.5,
            // gapX = 90, markWidth = 40 and padding = 30, marginLeft is 450 + 90 - 20 - 30 = 490.
            // The icon content then starts at 520, with its centre at 540, which equals 450 + 90.
            int marginLeft = (int)(originWidth * markData.getX()) + gapX - (markWidth/2) - padding;
            // Half the height is not subtracted, so the icon's top edge sits on the point, which
            // matches the top pivot used for rotation.
            int marginTop = (int)(originHeight * markData.getY() ) + gapY - padding;

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.setMargins(marginLeft,marginTop,0,0);
            addView(markImgView,params);
            markViews.add(markImgView);


            //设置文字标签相关属性
            ImageView labelView = new ImageView(context);
            labelView.setImageResource(R.drawable.label_item_bg);
            labelView.setTag(markData.getProductCode());
            // Both views are measured with unspecified specs to get their natural sizes before
            // layout, so the label can be placed from the marker's size.
            markImgView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            labelView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // This places the label's horizontal centre one padding to the left of the marker's
            // centre, and its vertical centre on the marker's centre.
            int labelMarginLeft = marginLeft + (markImgView.getMeasuredWidth()/2) - (labelView.getMeasuredWidth()/2) - padding;
            int labelMarginTop = marginTop + (markImgView.getMeasuredHeight()/2) - (labelView.getMeasuredHeight()/2);

            LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            labelParam.setMargins(labelMarginLeft,labelMarginTop,0,0);

            labelView.setVisibility(INVISIBLE);//默认自身不可见
            // Inserting the label at index 0 draws it beneath every marker, and the markers still
            // receive taps first.
            addView(labelView,0,labelParam);
            labelViews.add(labelView);
        }
    }
    /**
     * Applies only to markers built by later layoutMarks calls.
     */
    public void setAnchorClickListener(View.OnClickListener listener){
        this.anchorClickListener = listener;
    }

    public void setMarkDataList(List<GalleryListBean.GalleryItemProduct> markDataList) {
        // The list is kept by reference; changes to it appear only after the next layoutMarks
        // call.
        this.markDataList = markDataList;
    }
}
