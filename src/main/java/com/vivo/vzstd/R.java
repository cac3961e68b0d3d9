package com.vivo.vzstd;

public final class R {
    private R() {}

    public static final class attr {
        public static final int alertDialogStyle = 0x7f020003;
        public static final int alertDialogTheme = 0x7f020004;
        public static final int allowStacking = 0x7f020005;
        public static final int buttonIconDimen = 0x7f020009;
        public static final int elevation = 0x7f02006c;
        public static final int fontWeight = 0x7f020073;
        public static final int icon = 0x7f020075;
        public static final int listItemLayout = 0x7f02007c;
        public static final int listLayout = 0x7f02007d;
        public static final int multiChoiceItemLayout = 0x7f02007e;
        public static final int paddingBottomNoButtons = 0x7f020081;
        public static final int paddingTopNoTitle = 0x7f020082;
        public static final int showTitle = 0x7f02009d;
        public static final int singleChoiceItemLayout = 0x7f02009e;

        private attr() {}
    }

    public static final class id {
        public static final int alertTitle = 0x7f060000;
        public static final int buttonPanel = 0x7f060003;
        public static final int contentPanel = 0x7f060005;
        public static final int custom = 0x7f060010;
        public static final int customPanel = 0x7f060011;
        public static final int none = 0x7f06002a;
        public static final int parentPanel = 0x7f060049;
        public static final int select_dialog_listview = 0x7f060051;
        public static final int title_template = 0x7f06005d;
        public static final int topPanel = 0x7f06005e;

        private id() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;

        private string() {}
    }

    public static final class styleable {
        public static final int ButtonBarLayout_allowStacking = 0;
        public static final int[] ButtonBarLayout = new int[] {0x7f020005};
        public static final int RecycleListView_paddingBottomNoButtons = 0;
        public static final int RecycleListView_paddingTopNoTitle = 1;
        public static final int[] RecycleListView = new int[] {0x7f020081, 0x7f020082};

        private styleable() {}
    }
}
