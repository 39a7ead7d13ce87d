/*
 * Turns the settings' input files into an XML document through T2NXMLFileCreator and writes it,
 * reporting success as a boolean. Each file becomes an element under the root whose text is the
 * file's absolute path and whose attributes carry its type, languages, output root and profile.
 */
package edu.cmu.casos.textToNetworkWizard;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperLanguage;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

/**
 * Writes the input-file settings file (its path is NetMapperSettings.getInputFileSettingsPath()):
 * one InputFile element per input file, holding its path, type, languages ("en|es"), output root
 * and profile file.
 */
public class T2NFileSettingsCreator {

    private final NetMapperSettings settings;

    public T2NFileSettingsCreator(NetMapperSettings settings) {
        this.settings = settings;
    }

    public boolean createFile() {
        try {
            T2NXMLFileCreator creator = new T2NXMLFileCreator(settings.getInputFileSettingsPath());
            Integer root = creator.addRoot("InputFiles");
            for (T2NInputFile inputFile : settings.getInputFiles()) {
                // The id returned here is what the addAttribute calls below attach to.
                Integer element = creator.addTextElement(root, "InputFile", inputFile.getFile().getAbsolutePath());
                creator.addAttribute(element, "Type", inputFile.getFileType().getSettingsName());
                StringBuilder languages = new StringBuilder();
                for (NetMapperLanguage language : inputFile.getLanguages()) {
                    // A separator goes before every language except the first. Two languages whose
                    // text is "en" and "es" give "en|es", and no languages give an empty
                    // attribute.
                    languages.append(languages.length() > 0 ? "|" : "").append(language.getText());
                }
                creator.addAttribute(element, "Languages", languages.toString());
                // Written only when set. T2NInputFile starts it as the file name, so it is usually
                // present.
                if (inputFile.getRoot() != null) {
                    creator.addAttribute(element, "OutputRoot", inputFile.getRoot());
                }
                // A profile with no file is left out, since there would be no path to write.
                if (inputFile.getProfile() != null && inputFile.getProfile().getFile() != null) {
                    creator.addAttribute(element, "Profile", inputFile.getProfile().getFile().getAbsolutePath());
                }
            }
            return creator.writeFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
