/*
 * Empty Serializable base type that ListResponse in this document extends.
 */
package com.taltatro.videochat.livechat.model;

import java.io.Serializable;

public class BaseResponse implements Serializable {
}
