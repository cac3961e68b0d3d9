/*
 * Package-private factory contract with one method per kind of MessageStore.StoredMessage, so only
 * classes in this package can implement it.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.push.docking.MessageStore;

interface IMessageCreator {

    MessageStore.StoredMessage createFakeNoticeMsg();

    MessageStore.StoredMessage createActiveMsg();

    MessageStore.StoredMessage createOpenTranslateMsg();

    MessageStore.StoredMessage createInnerNoticeMsg();

    MessageStore.StoredMessage createInnerTranslateMsg();
}
