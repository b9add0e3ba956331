/*
 * Chooses how HttpClient encodes the body of POST, PUT and PATCH requests.
 */
package com.seltetix.msre.common.enums;

/**
 * POST 请求体的格式
 */
public enum PostDataFormat {
    FORM_URLENCODED, JSON
}
