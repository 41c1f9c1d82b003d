package com.nortator.jinan.iotnetty.util;

/**
 * 线程池的一些配置信息

 */
class ThreadConfig {
    /**
     * 最大缓存的任务数
     */
    public static final int THREAD_BUCKET_SIZE =  32;

    /**
     * 最大缓存任务数的池大小
     */
    public static final int THREAD_BUCKET_MAX_SIZE = THREAD_BUCKET_SIZE * 32 * 1024;
    /**
     * 核心线程池大小
     */
    public static final int THREAD_CORE_SIZE = 1;

    /**
     * 最大线程池大小
     */
    public static final int THREAD_MAX_SIZE = 1;
    /**
     * 线程存活时间为 0
     */
    public static final int THREAD_ALIVE_TIME = 0;
}
