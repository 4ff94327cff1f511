package com.calvobex.jmsht.exception;

/**
 * 没有网络异常
 * 
 */ 
public class NoNetException extends Exception{  
}
