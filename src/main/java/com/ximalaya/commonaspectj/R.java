package com.ximalaya.commonaspectj;

public final class R
{
    private R()
    {
    }

    public static final class id
    {
        public static final int common_key_mark_inflate_layout_name = 0x7f07005f;

        private id()
        {
        }
    }


    public static final class string
    {

        public static final int app_name = 0x7f0e0029;

        private string()
        {
        }
    }

}
