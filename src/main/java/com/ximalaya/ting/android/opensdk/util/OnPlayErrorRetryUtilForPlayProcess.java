/*
 * Decides whether the player service should restart playback after an error, and restarts it when
 * connectivity returns. onPlayError first records the error code in RetryControl, which counts
 * consecutive repeats of the same code. It then drops code 726, drops 612 when it repeats too
 * often, and retries only the first 612 in a row. When the network is down, it sets
 * isShowPlayError and lastErrorTime. NetworkBroadcastReceiver, installed by register, restarts
 * playback if the network comes back within 90 seconds. All of this state is static, and
 * resertPlayErrorSign clears it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * 播控服务中处理播放出错后的重试：<p>
 *   1. 根据具体错误码，给出对应行为；<p>
 *   2. 无网络时记录出错，网络恢复后再重新播放
 *
 */
public class OnPlayErrorRetryUtilForPlayProcess 
{
    /**
     * One shared instance, so error counts persist across every onPlayError call.
     */
    private static final RetryControl mRetryControl = new RetryControl();
    
    /**
     * 用于识别网络变化. 避免一直通知.
     */
    private static NetworkType.NetType lastNetType;

    
    /**
     * 注册广播，接收网络连接变化的消息
     */
    public static void register(Context context) 
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        try 
        {
            // The same receiver object is reused, so unregister removes exactly what was
            // registered.
            if(mNetworkBroadcastReceiver == null)
            {
                mNetworkBroadcastReceiver  = new NetworkBroadcastReceiver();
            }
            context.registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 解除注册广播
     * @param context
     */
    public static void unregister(Context context)
    {
        try 
        {
            // If the receiver was never registered or is already removed, the resulting exception
            // is caught and printed.
            context.unregisterReceiver(mNetworkBroadcastReceiver);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
    }
    
    public static class NetworkBroadcastReceiver extends BroadcastReceiver  
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            // 当前网络类型
            NetworkType.NetType netType = NetworkType.getNetType(context);
            
            // 网络没有变化, 直接返回
            if (lastNetType == netType) 
                return;

            // This is updated before the action check, so repeated broadcasts that report the same
            // type are ignored.
            lastNetType = netType;
            
            if(TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // 网络恢复可用时, 若之前因无网播放出错且未超过90秒, 则重新播放
                if(NetworkType.isNetworkAvailable(context))
                {
                    // Example: an offline error at time t and a reconnect at t+60s gives 60000 <
                    // 90000, so playback restarts; a reconnect at t+100s does nothing. The flag
                    // stays set until resertPlayErrorSign, so another network change inside the
                    // window can restart again.
                    if (isShowPlayError && (System.currentTimeMillis() - lastErrorTime) < 90000 && XmPlayerService.getPlayerSrvice() != null)
                    {
                        XmPlayerService.getPlayerSrvice().startPlay();
                    }
                }
            }
        }
        
    }
    
    /**
     * 根据播放错误情况处理是否要重播
     * @param exception  播放时的异常对象，根据它判断是否启动重试逻辑
     * @return 是否已重试播放
     */
    public static boolean onPlayError(XmPlayerException exception)
    {
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        if( service == null )
            return false;
        
        if( exception != null )
        {
            // 记录当前错误
            mRetryControl.onPlayError(exception);

            if( exception.getWhat() == 726 )
                return false;            
            // 612错误短时间内多次出现时不再重试
            else if( exception.getWhat() == 612 )
            {
                // Trace of three 612 errors in a row: the first sets the count to 0; the second
                // sets it to 1 and stamps the time; the third sets it to 2, which exceeds
                // MAX_RETRY_COUNT, so within 5 minutes this returns false.
                boolean canRetryPlay = mRetryControl.errorForNoPlayUrl();
                if( !canRetryPlay )
                    return false;
            }
        }
        
        // 当前无播放任务, 不需要重试处理
        if( service.getCurrPlayModel() == null )
            return false;
        
        boolean result = false;
        // 网络不可用时, 记录一下, 等恢复时, 再去做重试播放处理
        if( !NetworkType.isNetworkAvailable(service) ){ 
            isShowPlayError = true;
            lastErrorTime = System.currentTimeMillis();
            return false;
        }
        
        // 仅对612错误码重试一次
        if ( mRetryControl.canRetryPlay() ){
            Logger.log("OnPlayErrorRetryUtilForPlayProcess = retryPlay");
            service.startPlay();
            result = true; 
        }
        
        return result;
    }
    
    /** 播放失败标志 */
    public static boolean isShowPlayError = false;
    public static long lastErrorTime = 0;
    /**
     * Clears both the offline-retry flags and the repeat counters.
     */
    public static void resertPlayErrorSign()
    {
        isShowPlayError = false;
        lastErrorTime = 0;
        mRetryControl.resert();
    }
        
    
    private static NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    
    
    /**
     * 可重试错误管理
     */
    static class RetryControl
    {
        int errorCode;                      // 当前错误码
        int retryCountForErrorCode;    // 重试次数
        long firstRetryTime;                // 首次播放出错时间
        
        /** 描述：是否要重试播放，仅612错误码且尚未重复出错时重试 */
        boolean canRetryPlay(){
            return errorCode == 612 && retryCountForErrorCode <= 0;
        }
        
        /**
         * 描述：612错误是否允许再次播放，多次出错后5分钟内不再重试
         */
        boolean errorForNoPlayUrl(){
            // A count above MAX_RETRY_COUNT means the third or later consecutive error with the
            // same code.
            if( retryCountForErrorCode > MAX_RETRY_COUNT ){
                // 5分钟内不再重试
                long currentTime = System.currentTimeMillis();
                if( currentTime - firstRetryTime < 5*60*1000 )
                    return false;
                // Once the 5-minute window has passed, the count returns to 0, so canRetryPlay
                // allows one retry again.
                retryCountForErrorCode = 0;
                firstRetryTime = 0;
            }
            
            return true;
        }
        
        /**
         * 当前播放过程中出错, 根据错误码及错误次数, 决策是否重试
         */
        void onPlayError(XmPlayerException exception){
            // 如果和上次错误码不一样, 则重新统计
            if( errorCode != exception.getWhat() ) {
                // A new code counts as a first occurrence, with the count at 0 and no timestamp.
                errorCode = exception.getWhat();
                retryCountForErrorCode = 0;
                firstRetryTime = 0;
                return;
            }
            
            // 重试计数+1, 如果是第一次重复出错， 则记录首次出错时间
            retryCountForErrorCode++;
            // The timestamp marks the first repeat, not the first error, and it is kept until a
            // reset or a code change.
            if( firstRetryTime == 0 )
                firstRetryTime = System.currentTimeMillis();
        }
        
        /**
         * 复位计数器
         */
        void resert(){
            errorCode = 0;
            retryCountForErrorCode = 0;
            firstRetryTime = 0;
        }
        
        private static final int MAX_RETRY_COUNT = 1;   // 每次错误码连续重播最多次数
    }
    
}
