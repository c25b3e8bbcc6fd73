package drataren.android.media;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int transform_color = 0x7f04050e;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] ImageView = {0x7f04050e};
        public static int ImageView_transform_color = 0;
    }
}
