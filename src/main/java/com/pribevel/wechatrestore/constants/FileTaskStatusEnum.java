package com.pribevel.wechatrestore.constants;

/**
 * States of a conversion task. The server reports the first four; DOWNLOADED is set on the device
 * once the result is saved.
 */
public enum FileTaskStatusEnum {
    NEW_TASK,
    RUNNING,
    CONVERTED,
    CONVERT_FAILED,
    DOWNLOADED
}
