package com.alipay.b.a.a.d;

/** Owner of the CPU-file filter {@link c} (that filter's constructor takes it). */
final class b_2
{
}
