package com.dalbelio.icyclash;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bkg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int welcome=0x7f020002;
    }
    public static final class layout {
        public static final int bank=0x7f030000;
        public static final int main=0x7f030001;
        public static final int web_page_view=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int catalog=0x7f040001;
        public static final int restoring_transactions=0x7f040002;
        public static final int crystal=0x7f040003;
        public static final int billing_not_supported_title=0x7f040004;
        public static final int billing_not_supported_message=0x7f040005;
        public static final int cannot_connect_title=0x7f040006;
        public static final int cannot_connect_message=0x7f040007;
        public static final int help_url=0x7f040008;
        public static final int learn_more=0x7f040009;
    }
    public static final class id {
        public static final int bank_view=0x7f050000;
        public static final int mainlayout=0x7f050001;
        public static final int webgroup=0x7f050002;
        public static final int gameWebView=0x7f050003;
        public static final int webbkg=0x7f050004;
        public static final int layout_toolbar=0x7f050005;
    }
}
