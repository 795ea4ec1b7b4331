package com.marcinmoskala.arcseekbar;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int enabled = 0x7f040181;
        public static final int maxProgress = 0x7f040297;
        public static final int progress = 0x7f0402ee;
        public static final int progressBackgroundColor = 0x7f0402ef;
        public static final int progressBackgroundWidth = 0x7f0402f0;
        public static final int progressColor = 0x7f0402f3;
        public static final int progressWidth = 0x7f0402f4;
        public static final int roundEdges = 0x7f04030b;
        public static final int thumb = 0x7f04039e;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int thumb = 0x7f080119;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int ArcSeekBar_enabled = 0x00000000;
        public static final int ArcSeekBar_maxProgress = 0x00000001;
        public static final int ArcSeekBar_progress = 0x00000002;
        public static final int ArcSeekBar_progressBackgroundColor = 0x00000003;
        public static final int ArcSeekBar_progressBackgroundWidth = 0x00000004;
        public static final int ArcSeekBar_progressColor = 0x00000005;
        public static final int ArcSeekBar_progressWidth = 0x00000006;
        public static final int ArcSeekBar_roundEdges = 0x00000007;
        public static final int ArcSeekBar_thumb = 0x00000008;
        public static final int[] ArcSeekBar = {
                0x7f040181, 0x7f040297, 0x7f0402ee, 0x7f0402ef,
                0x7f0402f0, 0x7f0402f3, 0x7f0402f4, 0x7f04030b,
                0x7f04039e
        };

        private styleable() {
        }
    }
}
