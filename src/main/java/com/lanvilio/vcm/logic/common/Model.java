package com.lanvilio.vcm.logic.common;

/**
 * 业务模型
 * 
 *
 */
public class Model
{
}
