package com.kq.meet;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int slide_from_bottom=0x7f040000;
        public static final int slide_out_bottom=0x7f040001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int kq_activity_horizontal_margin=0x7f060000;
        public static final int kq_activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int logo_other=0x7f020001;
        public static final int logo_qq=0x7f020002;
        public static final int logo_qzone=0x7f020003;
        public static final int logo_shortmessage=0x7f020004;
        public static final int logo_sinaweibo=0x7f020005;
        public static final int logo_tencentweibo=0x7f020006;
        public static final int logo_wechat=0x7f020007;
        public static final int logo_wechatmoments=0x7f020008;
    }
    public static final class layout {
        public static final int kq_activity_main=0x7f030000;
    }
    public static final class raw {
        public static final int robot=0x7f050000;
    }
    public static final class string {
        public static final int kq_app_name=0x7f070000;
        public static final int action_settings=0x7f070001;
        public static final int sure_exit_app=0x7f070002;
        public static final int text_ok=0x7f070003;
        public static final int text_cancel=0x7f070004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f080001;
        public static final int shareDialogTheme=0x7f080002;
        public static final int mystyle=0x7f080003;
    }
}
