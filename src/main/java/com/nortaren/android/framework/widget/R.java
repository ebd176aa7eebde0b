package com.nortaren.android.framework.widget;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int widgetres_arrow_left=0x7f020000;
        public static final int widgetres_arrow_right=0x7f020001;
        public static final int widgetres_delete_button_n=0x7f020002;
        public static final int widgetres_new_foldergg=0x7f020003;
        public static final int widgetres_nike=0x7f020004;
        public static final int widgetres_ok_btn=0x7f020005;
        public static final int widgetres_select_bg9=0x7f020006;
        public static final int widgetres_skip_btn=0x7f020007;
        public static final int widgetres_title_bar=0x7f020008;
    }
    public static final class id {
        public static final int back=0x7f040000;
        public static final int battergridView=0x7f040001;
        public static final int choose_resource_item_imageView=0x7f040002;
        public static final int exit=0x7f040003;
        public static final int forward=0x7f040004;
        public static final int frame=0x7f040005;
    }
    public static final class layout {
        public static final int widgetres_choose_resource_item_with_checkbox=0x7f030000;
        public static final int widgetres_explain=0x7f030001;
    }
}
