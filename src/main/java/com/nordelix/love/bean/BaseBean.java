/*
 * Empty common supertype that the result beans in this package extend.
 */
package com.nordelix.love.bean;

public class BaseBean {

}
