package com.pelnoren.audiobook.controller.adapter.user;

/**
 * <pre>
 *     desc   : 英文版适配Holder接口
 * </pre>
 */
interface BookHolderEnglish {
}
