/*
 * A final class that declares no constants or other members.
 */
package com.vivo.push.notice;

public final class NoticeConstants {
}
