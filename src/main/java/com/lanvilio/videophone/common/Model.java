package com.lanvilio.videophone.common;

/**
 * 业务模型
 * 
 *
 */
public class Model
{
}
