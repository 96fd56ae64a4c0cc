package com.talrilio.tsd.android;

public final class R {
    public static final class array {
        public static final int cancel1=0x7f070014;
        public static final int connectfailure=0x7f07000f;
        public static final int connecttimeout=0x7f070010;
        public static final int invaliduser=0x7f07000a;
        public static final int logbutton=0x7f070016;
        public static final int login=0x7f07000d;
        public static final int logs=0x7f070015;
        public static final int menutitle1=0x7f070004;
        public static final int menutitle2=0x7f070005;
        public static final int menutitle3=0x7f070006;
        public static final int menutitle4=0x7f070007;
        public static final int menutitle5=0x7f070008;
        public static final int menutitle6=0x7f070009;
        public static final int netavailable=0x7f070012;
        public static final int netnotavaiable=0x7f07000b;
        public static final int plswait=0x7f07000c;
        public static final int progressnothide=0x7f07000e;
        public static final int querybtn=0x7f070017;
        public static final int select_dialog_itemg1=0x7f070002;
        public static final int select_dialog_itemg2=0x7f070003;
        public static final int select_dialog_itemg3=0x7f070018;
        public static final int select_dialog_items=0x7f070001;
        public static final int select_dialog_items2=0x7f070000;
        public static final int submit1=0x7f070013;
        public static final int tryagain=0x7f070011;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int arr1=0x7f020000;
        public static final int arr2=0x7f020001;
        public static final int attendancelist=0x7f020002;
        public static final int checkin1=0x7f020003;
        public static final int earthicon=0x7f020004;
        public static final int exit1=0x7f020005;
        public static final int face=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int logicon=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int mainlogo=0x7f02000b;
        public static final int message1=0x7f02000c;
        public static final int pointicon1=0x7f02000d;
        public static final int stat_notify_chat=0x7f02000e;
        public static final int warningicon=0x7f02000f;
    }
    public static final class id {
        public static final int Layout1=0x7f080007;
        public static final int Layout1_1=0x7f080008;
        public static final int Layout1_2=0x7f08000b;
        public static final int Layout2=0x7f08000c;
        public static final int Layout2_1=0x7f08000d;
        public static final int Layout2_1_1=0x7f08000e;
        public static final int Layout2_1_2=0x7f080010;
        public static final int Layout2_2=0x7f080015;
        public static final int Layout3=0x7f080016;
        public static final int Layout3_1=0x7f080017;
        public static final int Layout3_2=0x7f080018;
        public static final int Layout3_2_1=0x7f080019;
        public static final int Layout3_2_2=0x7f08001c;
        public static final int LayoutC1=0x7f080000;
        public static final int LayoutC2=0x7f080002;
        public static final int LocationInfo=0x7f080025;
        public static final int MenuName=0x7f080003;
        public static final int NameList=0x7f080024;
        public static final int RelativeLayout01=0x7f080023;
        public static final int Root_Layout=0x7f080006;
        public static final int UserName=0x7f080011;
        public static final int button1=0x7f080013;
        public static final int buttonquery=0x7f080021;
        public static final int circleProgressBar=0x7f080014;
        public static final int comlogo=0x7f080009;
        public static final int datepicker=0x7f080020;
        public static final int facepic=0x7f08000f;
        public static final int img=0x7f080001;
        public static final int listView1=0x7f080022;
        public static final int logedit=0x7f080005;
        public static final int mainmap=0x7f08001d;
        public static final int map=0x7f08001e;
        public static final int progress=0x7f08001f;
        public static final int pwd=0x7f080012;
        public static final int timetext=0x7f080004;
        public static final int titlebottom1=0x7f08001a;
        public static final int titlebottom2=0x7f08001b;
        public static final int titletext=0x7f08000a;
    }
    public static final class layout {
        public static final int contextmenu=0x7f030000;
        public static final int logdialog=0x7f030001;
        public static final int main=0x7f030002;
        public static final int mylocation1=0x7f030003;
        public static final int progress=0x7f030004;
        public static final int queryattandence=0x7f030005;
        public static final int queryworkatt=0x7f030006;
        public static final int queryworklist=0x7f030007;
    }
    public static final class string {
        public static final int alert_dialog_cancel=0x7f060003;
        public static final int alert_dialog_ok=0x7f060002;
        public static final int alert_dialog_single_choice=0x7f060001;
        public static final int app_Title=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int select_dialog=0x7f060004;
        public static final int servicestart=0x7f060006;
        public static final int str_have_notify=0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050001;
        public static final int AppTheme=0x7f050002;
        public static final int LogDialog=0x7f050000;
    }
}
