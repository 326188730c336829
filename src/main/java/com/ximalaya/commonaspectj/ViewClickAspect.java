/*
 * Gates click handlers through ClickInterceptors: both advice methods proceed right away when no
 * interceptor is registered, otherwise they ask each interceptor in list order and run the
 * original handler only if every one allows it. aroundClickChecked applies the gate only when the
 * intercepted call has exactly four arguments. The single instance is created in the static block
 * at the end and returned by getInstance.
 */
package com.ximalaya.commonaspectj;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

public final class ViewClickAspect
{

    private static Throwable initError;
    public static ViewClickAspect INSTANCE;

    public ViewClickAspect()
    {
    }

    public static ViewClickAspect getInstance()
    {
        AppMethodBeat.i(15585);
        ViewClickAspect viewclickaspect = INSTANCE;
        if (viewclickaspect != null)
        {
            AppMethodBeat.o(15585);
            return viewclickaspect;
        } else
        {
            // Reached only when the static initializer failed; initError holds that failure as the
            // cause.
            NoAspectBoundException exception = new NoAspectBoundException("com.ximalaya.commonaspectj.ViewClickAspectJ", initError);
            AppMethodBeat.o(15585);
            throw exception;
        }
    }

    public static void aroundClick(ProceedingJoinPoint joinPoint)
        throws Throwable
    {
        AppMethodBeat.i(15583);
        joinPoint.getArgs();
        if (ClickInterceptors.interceptors.isEmpty())
        {
            joinPoint.proceed();
            AppMethodBeat.o(15583);
        } else
        {
            // 任一拦截器不允许时不再执行点击
            boolean flag = true;
            int i = 0;
            do
            {
                if (i >= ClickInterceptors.interceptors.size())
                {
                    break;
                }
                // Example: with interceptor A allowing and B refusing, the loop stops at B, flag
                // stays false and any later interceptor is never asked.
                if (!(flag = ClickInterceptors.interceptors.get(i).allow()))
                {
                    break;
                }
                i++;
            } while (true);
            if (flag)
            {
                joinPoint.proceed(joinPoint.getArgs());
                AppMethodBeat.o(15583);
            } else
            {
                AppMethodBeat.o(15583);
            }
        }
        return;
    }

    public static void aroundClickChecked(ProceedingJoinPoint joinPoint)
        throws Throwable
    {
        AppMethodBeat.i(15584);
        // Calls whose argument count is not four skip the interceptors entirely and always run.
        if (joinPoint.getArgs().length != 4)
        {
            joinPoint.proceed();
            AppMethodBeat.o(15584);
            return;
        }
        joinPoint.getArgs();
        if (ClickInterceptors.interceptors.size() == 0)
        {
            joinPoint.proceed();
            AppMethodBeat.o(15584);
        } else
        {
            boolean flag = true;
            int i = 0;
            do
            {
                if (i >= ClickInterceptors.interceptors.size())
                {
                    break;
                }
                if (!(flag = ClickInterceptors.interceptors.get(i).allow()))
                {
                    break;
                }
                i++;
            } while (true);
            if (flag)
            {
                // Proceeding with getArgs passes the intercepted call's own arguments through.
                joinPoint.proceed(joinPoint.getArgs());
            }
            AppMethodBeat.o(15584);
        }
    }

    static 
    {
        AppMethodBeat.i(15586);
        try
        {
            INSTANCE = new ViewClickAspect();
            AppMethodBeat.o(15586);
        }
        catch (Throwable throwable)
        {
            initError = throwable;
            AppMethodBeat.o(15586);
        }
    }
}
