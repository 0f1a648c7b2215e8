package com.ralvelia.view;

public final class R {
    public static final class attr {
        public static final int sb_isOpen=0x7f010001;
        public static final int sb_shape=0x7f010002;
        public static final int sb_themeColor=0x7f010000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200e5;
    }
    public static final class id {
        public static final int circle=0x7f050001;
        public static final int rect=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class styleable {
        /**  Attributes that can be used with a switchbutton. 
           @see #switchbutton_sb_isOpen
           @see #switchbutton_sb_shape
           @see #switchbutton_sb_themeColor
         */
        public static final int[] switchbutton={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.ralvelia.view.R.attr#sb_isOpen}
          attribute's value can be found in the {@link #switchbutton} array.
        */
        public static final int switchbutton_sb_isOpen=1;
        /**
          <p>This symbol is the offset where the {@link com.ralvelia.view.R.attr#sb_shape}
          attribute's value can be found in the {@link #switchbutton} array.
        */
        public static final int switchbutton_sb_shape=2;
        /**
          <p>This symbol is the offset where the {@link com.ralvelia.view.R.attr#sb_themeColor}
          attribute's value can be found in the {@link #switchbutton} array.
        */
        public static final int switchbutton_sb_themeColor=0;
    };
}
