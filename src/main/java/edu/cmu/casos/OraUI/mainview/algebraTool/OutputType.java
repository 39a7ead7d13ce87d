package edu.cmu.casos.OraUI.mainview.algebraTool;

/**
 * Whether the result must go to a new output network.
 */
enum OutputType {
    MUST_CREATE,        // Output network is required.
    OPTIONAL_CREATE     // Output network is optional; otherwise the input network is modified in place.
}
