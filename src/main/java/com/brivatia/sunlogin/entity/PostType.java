/*
 * Names the three body formats a POST request can carry.
 */
package com.brivatia.sunlogin.entity;

/**
 * Body type of a POST request.
 */
public enum PostType {
    JSON,
    TEXT_XML,
    TEXT_PLAIN
}
