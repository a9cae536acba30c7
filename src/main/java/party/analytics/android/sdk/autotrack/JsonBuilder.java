/*
 * Concrete final builder used by Helper; its building behaviour comes from AbstractJsonBuilder.
 */
package party.analytics.android.sdk.autotrack;

final class JsonBuilder extends AbstractJsonBuilder<JsonBuilder> {

}
