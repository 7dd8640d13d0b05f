/*
 * Adds a bottom button banner to a RelativeLayout screen and gives its two buttons press feedback,
 * with the layout and the color chosen by remote settings. showButtons reads a layout number and a
 * color name. createBannerHost turns the number into a banner that inflates one of three layouts,
 * and createButtonHolder wraps that banner in a holder picked by color. A holder's bind must call
 * attach before it looks up views, so that the banner's views are already inside the passed view
 * when they are searched. The holder from the latest call is kept in a static field, and each new
 * call replaces it.
 */
package app.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.global.packageinstaller.Ad.model.ButtonColorModel;

import java.util.HashMap;
import java.util.Map;

import miuix.animation.Folme;

import app.base.LayoutIds;
import app.base.ViewIds;
import app.config.RemoteSettings;

public abstract class AdButtonStyler {
    /**
     * Holds the holder built by the latest showButtons call, which keeps it and its banner
     * reachable after that call returns.
     */
    private static ButtonHolder buttonHolder;
    /**
     * Maps the three color names that createButtonHolder accepts to a ButtonColorModel, built from
     * two parsed colors for each name.
     */
    private static final Map colorStyles = new HashMap() {
        {
            // green
            put("green", new ButtonColorModel(Color.parseColor("#00C27E"), Color.parseColor("#FFFFFF")));
            // blue
            put("blue", new ButtonColorModel(Color.parseColor("#507EFF"), Color.parseColor("#FFFFFF")));
            // gray
            put("gray", new ButtonColorModel(Color.parseColor("#0F000000"), Color.parseColor("#000000")));
        }
    };

    /**
     * Matches the color name exactly and case-sensitively, so "gray" and any other string, such as
     * "red" or "Green", fall through to GrayButtonHolder. A null name throws, because a switch on
     * a String calls hashCode on it.
     */
    public static ButtonHolder createButtonHolder(String btnColor, BannerHost host) {
        switch (btnColor) {
            case "green":
                return new GreenButtonHolder(host);
            case "blue":
                return new BlueButtonHolder(host);
            case "gray":
            default:
                return new GrayButtonHolder(host);
        }
    }

    /**
     * Chooses the banner from the layout number: 1 gives the standard banner and 2 the plain one.
     * 0 and any other value, such as -1 or 7, give the tall one.
     */
    public static BannerHost createBannerHost(int btnLayout, View background) {
        switch (btnLayout) {
            case 1:
                return new BottomBannerStandard(background);
            case 2:
                return new BottomBannerPlain(background);
            case 0:
            default:
                return new BottomBannerTall(background);
        }
    }

    public static void showButtons(View background) {
        // Both choices are read from the shared settings instance on every call, so a change in
        // settings takes effect on the next showButtons.
        RemoteSettings config = RemoteSettings.instance;
        int btnLayout = config.getPiButtonLayout();
        String btnColor = config.getPiButtonColor();
        BannerHost host = AdButtonStyler.createBannerHost(btnLayout, background);
        buttonHolder = AdButtonStyler.createButtonHolder(btnColor, host);
        // bind both attaches the banner into background and searches background for the buttons,
        // so background must be the RelativeLayout that receives the banner.
        buttonHolder.bind(background);
    }

    /**
     * Base class for the color variants. It keeps the banner host, the two buttons and the touch
     * area around each button, and subclasses fill these in bind before applyTouchFeedback reads
     * them.
     */
    abstract static class ButtonHolder {
        protected BannerHost host;
        protected FrameLayout primaryTouchArea;
        protected FrameLayout secondaryTouchArea;
        protected Button primaryButton;
        protected Button secondaryButton;

        public ButtonHolder(BannerHost host) {
            this.host = host;
        }

        public abstract void bind(View base);

        protected void applyTouchFeedback() {
            // 按下按钮时缩放并降低所在区域的透明度，作为触摸反馈
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Folme.useAt(primaryTouchArea).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(primaryButton);
                Folme.useAt(secondaryTouchArea).touch().setScale(0.89f).setAlpha(0.4f).handleTouchOf(secondaryButton);
            }
        }

    }

    /**
     * Holds the screen root as a ViewGroup and, once attach has run, the inflated banner view.
     * Each subclass decides which layout to inflate and how tall it is.
     */
    abstract static class BannerHost {
        protected ViewGroup container;
        protected View inflated;

        BannerHost(View base) {
            // If base is not a ViewGroup, the cast throws ClassCastException at construction.
            // attach later also casts it to RelativeLayout.
            this.container = (ViewGroup) base;
        }

        abstract void attach();
    }

    static class BottomBannerTall extends BannerHost {
        BottomBannerTall(View base) {
            super(base);
        }

        @Override
        public void attach() {
            Context context = container.getContext();
            // Inflating with a null parent drops the root layout params declared in the layout, so
            // only the params built below decide size and position.
            inflated = LayoutInflater.from(context).inflate(LayoutIds.A, null);
            // This variant has a fixed 50dp height and full width, minus 28dp margins at the
            // start, end and bottom. Each dp value goes through DensityUtil.dpToPx with the
            // container's context.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(context, 50f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = DensityUtil.dpToPx(context, 28f);
            lp.setMarginStart(DensityUtil.dpToPx(context, 28f));
            lp.setMarginEnd(DensityUtil.dpToPx(context, 28f));
            inflated.setLayoutParams(lp);
            ((RelativeLayout) container).addView(inflated);
        }
    }

    static class BottomBannerStandard extends BannerHost {
        BottomBannerStandard(View base) {
            super(base);
        }

        @Override
        public void attach() {
            Context context = container.getContext();
            inflated = LayoutInflater.from(context).inflate(LayoutIds.B, null);
            // Unlike the tall banner, the height wraps the inflated content. The bottom alignment
            // and the three 28dp margins are the same.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = DensityUtil.dpToPx(context, 28f);
            lp.setMarginStart(DensityUtil.dpToPx(context, 28f));
            lp.setMarginEnd(DensityUtil.dpToPx(context, 28f));
            inflated.setLayoutParams(lp);
            ((RelativeLayout) container).addView(inflated);
        }
    }

    static class BottomBannerPlain extends BannerHost {
        BottomBannerPlain(View base) {
            super(base);
        }

        @Override
        public void attach() {
            Context context = container.getContext();
            inflated = LayoutInflater.from(context).inflate(LayoutIds.C, null);
            // Same placement as the standard banner, also wrapping its height, but it inflates a
            // different layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = DensityUtil.dpToPx(context, 28f);
            lp.setMarginStart(DensityUtil.dpToPx(context, 28f));
            lp.setMarginEnd(DensityUtil.dpToPx(context, 28f));
            inflated.setLayoutParams(lp);
            ((RelativeLayout) container).addView(inflated);
        }
    }

    /**
     * All three color holders run the same steps: attach the banner, look up the same four view
     * ids under base, then set up feedback.
     */
    static class BlueButtonHolder extends ButtonHolder {
        public BlueButtonHolder(BannerHost host) {
            super(host);
        }

        @Override
        public void bind(View base) {
            // attach runs first so that the banner's views are already in base's tree when
            // bindViews searches it.
            host.attach();
            bindViews(base);
        }

        private void bindViews(View base) {
            // findViewById searches base and all of its descendants, so ids inside the newly added
            // banner are found. An id that is not found leaves its field null.
            this.primaryButton = base.findViewById(ViewIds.R);
            this.secondaryButton = base.findViewById(ViewIds.s);
            this.primaryTouchArea = base.findViewById(ViewIds.a0);
            this.secondaryTouchArea = base.findViewById(ViewIds.Z);

            applyTouchFeedback();
        }
    }

    /**
     * Identical in behavior to the blue holder. Only the class differs, and createButtonHolder
     * picks it for "green".
     */
    static class GreenButtonHolder extends ButtonHolder {
        public GreenButtonHolder(BannerHost host) {
            super(host);
        }

        @Override
        public void bind(View base) {
            host.attach();
            bindViews(base);
        }

        private void bindViews(View base) {
            this.primaryButton = base.findViewById(ViewIds.R);
            this.secondaryButton = base.findViewById(ViewIds.s);
            this.primaryTouchArea = base.findViewById(ViewIds.a0);
            this.secondaryTouchArea = base.findViewById(ViewIds.Z);

            applyTouchFeedback();
        }
    }

    /**
     * Used for "gray" and for every unrecognized color name.
     */
    static class GrayButtonHolder extends ButtonHolder {
        public GrayButtonHolder(BannerHost host) {
            super(host);
        }

        @Override
        public void bind(View base) {
            host.attach();
            bindViews(base);
        }

        /**
         * Unlike in the other two holders, bindViews is protected here, so a subclass can override
         * the lookup.
         */
        protected void bindViews(View base) {
            this.primaryButton = base.findViewById(ViewIds.R);
            this.secondaryButton = base.findViewById(ViewIds.s);
            this.primaryTouchArea = base.findViewById(ViewIds.a0);
            this.secondaryTouchArea = base.findViewById(ViewIds.Z);

            applyTouchFeedback();
        }
    }
}
