/*
 * Loader for skin documents, whose root element is Skinning.
 */
package com.belronor.android.framework.map;

class SkinningXmlLoader extends SettingsXmlLoader {

    @Override
    String getRootElementName() {
        return "Skinning";
    }
}
