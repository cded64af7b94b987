package com.example.testandroid;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int layout_bg=0x7f0200c0;
        public static final int wheel_bg=0x7f020122;
        public static final int wheel_val=0x7f020123;
    }
    public static final class id {
        public static final int action_settings=0x7f0801b2;
        public static final int btn_getip=0x7f080150;
        public static final int et_phonenumber=0x7f080148;
        public static final int lt_so=0x7f080151;
        public static final int mins=0x7f080195;
        public static final int sb_sk=0x7f08014a;
        public static final int time=0x7f080196;
        public static final int timePicker1=0x7f08014b;
        public static final int txt=0x7f08017f;
        public static final int txt_ipaddress=0x7f08014f;
        public static final int tv_value=0x7f080149;
        public static final int hour=0x7f080194;
        public static final int day=0x7f080193;
        public static final int text=0x7f08019f;
        public static final int time2_weekday=0x7f080191;
        public static final int time2_monthday=0x7f080192;
        
    }
    public static final class layout {
        public static final int activity_main=0x7f03000c;
        public static final int acy_phonenumber=0x7f030037;
        public static final int acy_seekbarvalue=0x7f030038;
        public static final int acy_timedate=0x7f030039;
        public static final int ipaddress=0x7f03003c;
        public static final int line=0x7f03004d;
        public static final int time_layout=0x7f030057;
        public static final int wheel_text_hour=0x7f03005b;
        public static final int wheel_text_min=0x7f03005c;
        public static final int acy_dialog=0x7f030036;
        public static final int time2_layout=0x7f030056;
        public static final int time2_day=0x7f030055;
    }
    public static final class menu {
        public static final int main=0x7f0a0004;
    }
    public static final class string {
        public static final int action_settings=0x7f060057;
        public static final int app_name=0x7f060055;
        public static final int hello_world=0x7f060056;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
