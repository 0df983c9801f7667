/*
 * Kinds of UI element that a description can name as its view type.
 */
package net.selravex.t3.data

enum class ViewType {
    Text,
    Input,
    CheckBox,
    Form,
    RadioGroup,
    Image,
}
