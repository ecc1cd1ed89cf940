package com.pelmetra.blurview;

public final class R {
  private R() {}

  public static final class attr {
    public static int backIcon = 2130968665;
    public static int backIconTint = 2130968666;
    public static int baseColor = 2130968703;
    public static int blurRadius = 2130968718;
    public static int bottomLeftCornerRadius = 2130968725;
    public static int bottomRightCornerRadius = 2130968727;
    public static int buttonBlurRadius = 2130968749;
    public static int buttonCornerRadius = 2130968751;
    public static int buttonIconPadding = 2130968755;
    public static int buttonIconSize = 2130968756;
    public static int buttonIconTint = 2130968757;
    public static int buttonOverlayColor = 2130968759;
    public static int buttonTextBold = 2130968765;
    public static int buttonTextColorDisabled = 2130968766;
    public static int buttonTextColorPressed = 2130968767;
    public static int centerTitle = 2130968790;
    public static int cornerRadius = 2130968983;
    public static int downsampleFactor = 2130969079;
    public static int menuIcon = 2130969576;
    public static int menuIconTint = 2130969577;
    public static int menuText = 2130969578;
    public static int menuTextColor = 2130969579;
    public static int overlayColor = 2130969668;
    public static int progressiveBlurRadius = 2130969725;
    public static int progressiveDirection = 2130969726;
    public static int progressiveLayers = 2130969727;
    public static int progressiveOverlayColor = 2130969728;
    public static int showBack = 2130969828;
    public static int solidOffColor = 2130969863;
    public static int solidOnColor = 2130969864;
    public static int subtitleText = 2130969922;
    public static int subtitleTextColor = 2130969924;
    public static int titleText = 2130970098;
    public static int titleTextColor = 2130970100;
    public static int topLeftCornerRadius = 2130970114;
    public static int topRightCornerRadius = 2130970115;
    public static int useSolidColorMode = 2130970159;

    private attr() {}
  }

  public static final class drawable {
    public static int ic_add = 2131231048;

    private drawable() {}
  }

  public static final class id {
    public static int bottomToTop = 2131361921;
    public static int leftToRight = 2131362763;
    public static int rightToLeft = 2131362921;
    public static int topToBottom = 2131363053;

    private id() {}
  }

  public static final class styleable {
    public static int BlurButtonView_android_gravity = 3;
    public static int BlurButtonView_android_icon = 0;
    public static int BlurButtonView_android_text = 4;
    public static int BlurButtonView_android_textColor = 2;
    public static int BlurButtonView_android_textSize = 1;
    public static int BlurButtonView_buttonBlurRadius = 5;
    public static int BlurButtonView_buttonCornerRadius = 6;
    public static int BlurButtonView_buttonIconPadding = 7;
    public static int BlurButtonView_buttonIconSize = 8;
    public static int BlurButtonView_buttonIconTint = 9;
    public static int BlurButtonView_buttonOverlayColor = 10;
    public static int BlurButtonView_buttonTextBold = 11;
    public static int BlurButtonView_buttonTextColorDisabled = 12;
    public static int BlurButtonView_buttonTextColorPressed = 13;
    public static int BlurSwitchButtonView_baseColor = 0;
    public static int BlurSwitchButtonView_solidOffColor = 1;
    public static int BlurSwitchButtonView_solidOnColor = 2;
    public static int BlurSwitchButtonView_useSolidColorMode = 3;
    public static int BlurTitlebarView_backIcon = 0;
    public static int BlurTitlebarView_backIconTint = 1;
    public static int BlurTitlebarView_centerTitle = 2;
    public static int BlurTitlebarView_menuIcon = 3;
    public static int BlurTitlebarView_menuIconTint = 4;
    public static int BlurTitlebarView_menuText = 5;
    public static int BlurTitlebarView_menuTextColor = 6;
    public static int BlurTitlebarView_showBack = 7;
    public static int BlurTitlebarView_subtitleText = 8;
    public static int BlurTitlebarView_subtitleTextColor = 9;
    public static int BlurTitlebarView_titleText = 10;
    public static int BlurTitlebarView_titleTextColor = 11;
    public static int BlurView_blurRadius = 0;
    public static int BlurView_bottomLeftCornerRadius = 1;
    public static int BlurView_bottomRightCornerRadius = 2;
    public static int BlurView_cornerRadius = 3;
    public static int BlurView_downsampleFactor = 4;
    public static int BlurView_overlayColor = 5;
    public static int BlurView_topLeftCornerRadius = 6;
    public static int BlurView_topRightCornerRadius = 7;
    public static int ProgressiveBlurView_progressiveBlurRadius = 0;
    public static int ProgressiveBlurView_progressiveDirection = 1;
    public static int ProgressiveBlurView_progressiveLayers = 2;
    public static int ProgressiveBlurView_progressiveOverlayColor = 3;
    public static int[] BlurButtonView = new int[] {
      android.R.attr.icon, android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity, android.R.attr.text,
      2130968749, 2130968751, 2130968755, 2130968756, 2130968757,
      2130968759, 2130968765, 2130968766, 2130968767
    };
    public static int[] BlurSwitchButtonView = new int[] {
      2130968703, 2130969863, 2130969864, 2130970159
    };
    public static int[] BlurTitlebarView = new int[] {
      2130968665, 2130968666, 2130968790, 2130969576, 2130969577,
      2130969578, 2130969579, 2130969828, 2130969922, 2130969924,
      2130970098, 2130970100
    };
    public static int[] BlurView = new int[] {
      2130968718, 2130968725, 2130968727, 2130968983, 2130969079,
      2130969668, 2130970114, 2130970115
    };
    public static int[] ProgressiveBlurView = new int[] {
      2130969725, 2130969726, 2130969727, 2130969728
    };

    private styleable() {}
  }
}
