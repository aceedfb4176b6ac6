/*
 * Has no fields or methods, so its type alone is all that an instance carries.
 */
package com.eltevio.dgc.entity.event;

public class SkinEvent {
}
