/*
 * Declares a class with no fields or methods.
 */
package com.nordelix.love.net;

public class PayGetRandApi {
}
