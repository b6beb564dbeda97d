package com.zebra.zebraZQ110;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int button_fdu=0x7f020000;
        public static final int button_nv=0x7f020001;
        public static final int button_vmsm=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int image_next=0x7f020005;
        public static final int image_next_1=0x7f020006;
        public static final int image_next_black=0x7f020007;
        public static final int intro=0x7f020008;
        public static final int main=0x7f020009;
        public static final int nv=0x7f02000a;
        public static final int pressed_button_fdu=0x7f02000b;
        public static final int pressed_button_nv=0x7f02000c;
        public static final int pressed_button_vmsm=0x7f02000d;
        public static final int vmsm=0x7f02000e;
        public static final int xml_fw=0x7f02000f;
        public static final int xml_nv=0x7f020010;
        public static final int xml_vmsm=0x7f020011;
        public static final int zebra_image=0x7f020012;
        public static final int zebra_image_300=0x7f020013;
    }
    public static final class id {
        public static final int action_settings=0x7f0a001f;
        public static final int button_album=0x7f0a0007;
        public static final int button_download=0x7f0a0008;
        public static final int button_get=0x7f0a0010;
        public static final int button_print=0x7f0a000c;
        public static final int button_printall=0x7f0a000d;
        public static final int button_refresh=0x7f0a000b;
        public static final int button_remove=0x7f0a000e;
        public static final int button_removeall=0x7f0a000f;
        public static final int button_set=0x7f0a0011;
        public static final int editText1=0x7f0a0014;
        public static final int imageButton_fw=0x7f0a0004;
        public static final int imageButton_nv=0x7f0a0003;
        public static final int imageButton_vmsm=0x7f0a0002;
        public static final int imageView1=0x7f0a0005;
        public static final int linearLayout1=0x7f0a0001;
        public static final int linearLayout2=0x7f0a000a;
        public static final int listView1=0x7f0a0009;
        public static final int listView_vmsm=0x7f0a0012;
        public static final int menu_bluetooth=0x7f0a001b;
        public static final int menu_disconnect=0x7f0a001e;
        public static final int menu_usb=0x7f0a001d;
        public static final int menu_wifi=0x7f0a001c;
        public static final int path=0x7f0a0015;
        public static final int radio0=0x7f0a0017;
        public static final int radio1=0x7f0a0018;
        public static final int radioGroup1=0x7f0a0016;
        public static final int seekBar1=0x7f0a0006;
        public static final int textView1=0x7f0a0000;
        public static final int textView_detail=0x7f0a001a;
        public static final int textView_model=0x7f0a0013;
        public static final int textView_title=0x7f0a0019;
    }
    public static final class layout {
        public static final int activity_explorer=0x7f030000;
        public static final int activity_intro=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_nv_image_tool=0x7f030003;
        public static final int activity_vmsm=0x7f030004;
        public static final int dialog_auto_power_off_saving_time=0x7f030005;
        public static final int dialog_ip_address=0x7f030006;
        public static final int dialog_listview=0x7f030007;
        public static final int dialog_power_saving_mode=0x7f030008;
        public static final int dialog_restart=0x7f030009;
        public static final int listview_text2andicon_vmsm=0x7f03000a;
    }
    public static final class menu {
        public static final int main=0x7f090000;
        public static final int nv_image_tool=0x7f090001;
        public static final int vmsm=0x7f090002;
    }
    public static final class raw {
        public static final int nec_big5=0x7f050000;
        public static final int nec_big5_serif=0x7f050001;
        public static final int nec_gb2312=0x7f050002;
        public static final int nec_jap=0x7f050003;
        public static final int nec_ks5601=0x7f050004;
        public static final int rx_big5=0x7f050005;
        public static final int rx_gb2312=0x7f050006;
        public static final int rx_jap=0x7f050007;
        public static final int rx_ks5601=0x7f050008;
        public static final int st_big5=0x7f050009;
        public static final int st_gb18030=0x7f05000a;
        public static final int st_gb2312=0x7f05000b;
        public static final int st_jap=0x7f05000c;
        public static final int st_ks5601=0x7f05000d;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int beep_paper_battery_off=0x7f07001d;
        public static final int beep_paper_battery_on=0x7f07001c;
        public static final int button_album=0x7f07000d;
        public static final int button_down=0x7f07000e;
        public static final int button_firmwaredown=0x7f07000a;
        public static final int button_get=0x7f07000b;
        public static final int button_nv=0x7f070009;
        public static final int button_print=0x7f070010;
        public static final int button_printall=0x7f070011;
        public static final int button_refresh=0x7f07000f;
        public static final int button_remove=0x7f070012;
        public static final int button_removeall=0x7f070013;
        public static final int button_set=0x7f07000c;
        public static final int button_vmsm=0x7f070008;
        public static final int enternace_time=0x7f07001b;
        public static final int firmware=0x7f070007;
        public static final int hello_world=0x7f070002;
        public static final int image_list=0x7f070014;
        public static final int menu_bluetooth=0x7f070017;
        public static final int menu_disconnect=0x7f070018;
        public static final int menu_usb=0x7f070015;
        public static final int menu_wifi=0x7f070016;
        public static final int model=0x7f070006;
        public static final int power_saving_mode_disable=0x7f07001a;
        public static final int power_saving_mode_enable=0x7f070019;
        public static final int title_activity_main=0x7f070003;
        public static final int title_activity_nv_image_tool=0x7f070005;
        public static final int title_activity_vmsm=0x7f070004;
        public static final int title_model=0x7f07001e;
        public static final int title_restart=0x7f07001f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int device_filter=0x7f040000;
    }
}
