package de.cynotix.fbsnapper;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int DimGray=0x7f04000a;
        public static final int GhostWhite=0x7f040009;
        public static final int PgrSColor=0x7f04001f;
        public static final int PgrsEColor=0x7f040020;
        public static final int background=0x7f04000d;
        public static final int background_dark=0x7f040000;
        public static final int background_light=0x7f040001;
        public static final int background_tab=0x7f040002;
        public static final int bgrndPgrsCColor=0x7f04001b;
        public static final int bgrndPgrsEColor=0x7f04001c;
        public static final int bgrndPgrsSColor=0x7f04001a;
        public static final int black=0x7f040016;
        public static final int bluedark=0x7f04000f;
        public static final int bluelight=0x7f04000e;
        public static final int gainsboro=0x7f040019;
        public static final int greendark=0x7f040011;
        public static final int greenlight=0x7f040010;
        public static final int grey=0x7f04000b;
        public static final int orangedark=0x7f040013;
        public static final int orangelight=0x7f040012;
        public static final int secPgrSColor=0x7f04001d;
        public static final int secPgrsEColor=0x7f04001e;
        public static final int silver=0x7f04000c;
        public static final int textColor=0x7f040007;
        public static final int textLight=0x7f040018;
        public static final int textNormal=0x7f040017;
        public static final int text_dark=0x7f040003;
        public static final int text_light=0x7f040004;
        public static final int text_tab=0x7f040005;
        public static final int text_tab_selected=0x7f040006;
        public static final int white=0x7f040008;
        public static final int yellowdark=0x7f040015;
        public static final int yellowlight=0x7f040014;
    }
    public static final class drawable {
        public static final int fb_share=0x7f020000;
        public static final int ic_dbshare=0x7f020001;
        public static final int ic_gallery=0x7f020002;
        public static final int ic_gdshare=0x7f020003;
        public static final int ic_kamera=0x7f020004;
        public static final int ic_kreuz=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_ocsnap=0x7f020007;
        public static final int ic_odsnap=0x7f020008;
        public static final int ic_qrscan=0x7f020009;
        public static final int ic_scanno=0x7f02000a;
        public static final int ic_share=0x7f02000b;
        public static final int ic_trash=0x7f02000c;
        public static final int ic_twitter=0x7f02000d;
        public static final int qrscancode=0x7f02000e;
        public static final int specht160=0x7f02000f;
        public static final int whatssnapp=0x7f020010;
    }
    public static final class id {
        public static final int BTNBackGround=0x7f080004;
        public static final int BTNCruncher=0x7f08000a;
        public static final int BTNDelete=0x7f080005;
        public static final int BTNExit=0x7f080006;
        public static final int BTNGallery=0x7f080008;
        public static final int BTNKamera=0x7f080009;
        public static final int BTNShare=0x7f08000b;
        public static final int backGroundImage=0x7f080000;
        public static final int btnOkay=0x7f08000e;
        public static final int button=0x7f08000f;
        public static final int chBisActivated=0x7f080007;
        public static final int imageView1=0x7f08000c;
        public static final int menu_about=0x7f080012;
        public static final int menu_settings=0x7f080011;
        public static final int otherButton=0x7f080002;
        public static final int panel=0x7f080001;
        public static final int surfaceview=0x7f080010;
        public static final int tvdummy=0x7f08000d;
        public static final int webView=0x7f080003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_other=0x7f030002;
        public static final int activity_share=0x7f030003;
        public static final int activity_web=0x7f030004;
        public static final int display_data=0x7f030005;
        public static final int main=0x7f030006;
    }
    public static final class menu {
        public static final int main_menu=0x7f070000;
    }
    public static final class string {
        public static final int Buchversand=0x7f05000c;
        public static final int Versandapotheke=0x7f05000b;
        public static final int about_desc=0x7f05000f;
        public static final int alarm=0x7f050018;
        public static final int app_name=0x7f050002;
        public static final int cruncher=0x7f050001;
        public static final int error=0x7f050016;
        public static final int getItOn=0x7f050004;
        public static final int getItSubject=0x7f050005;
        public static final int getfullinfo=0x7f050019;
        public static final int menu_about=0x7f05000e;
        public static final int menu_settings=0x7f05000d;
        public static final int moreabout=0x7f050010;
        public static final int noGaleryOkay=0x7f05000a;
        public static final int noGaleryText=0x7f050008;
        public static final int noGaleryTitle=0x7f050009;
        public static final int nothanks=0x7f050011;
        public static final int okay=0x7f050012;
        public static final int packageName=0x7f050000;
        public static final int refuse=0x7f050013;
        public static final int selectshare=0x7f050007;
        public static final int settings=0x7f050014;
        public static final int share_name=0x7f050003;
        public static final int shouldcancel=0x7f050006;
        public static final int unknown=0x7f050015;
        public static final int nothing=0x7f050017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int about_cat=0x7f060004;
        public static final int about_cat_post_margin=0x7f060003;
        public static final int about_cat_pre_margin=0x7f060002;
        public static final int about_pref=0x7f060005;
        public static final int about_text=0x7f060006;
    }
}
