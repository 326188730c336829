package com.ximalaya.ting.android.firework;

public final class R {
   private R() {}

   public static final class anim{
      public static final int firework_dismiss_default_anim=0x7f010018;
      public static final int firework_in_default_anim=0x7f010019;

      private anim() {}
   }
   public static final class color{
      public static final int firework_black=0x7f040034;
      public static final int firework_transparent=0x7f040035;

      private color() {}
   }
   public static final class id{
      public static final int common_key_mark_inflate_layout_name=0x7f07005f;
      public static final int firework_container_id=0x7f070077;
      public static final int firework_dialog_in_page_id=0x7f070078;
      public static final int firework_dialog_title=0x7f070079;
      public static final int firework_fl=0x7f07007a;
      public static final int firework_page_logic_name=0x7f07007b;

      private id() {}
   }
   public static final class layout{
      public static final int firework_dialog_layout=0x7f0a0022;

      private layout() {}
   }
   public static final class string{
      public static final int app_name=0x7f0e0029;

      private string() {}
   }
   public static final class style{
      public static final int firework_dialog_style=0x7f0f0171;

      private style() {}
   }
}
