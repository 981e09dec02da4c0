package com.selrovia.hospital.bean;

import java.io.Serializable;

/**
 * 关注非最新登录访问类
 */

public class LoginBeanTest01 implements Serializable{
}
