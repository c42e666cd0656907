package com.pribevel.wechatrestore.ui;

/**
 * This class is only used to trigger Data Binding
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
