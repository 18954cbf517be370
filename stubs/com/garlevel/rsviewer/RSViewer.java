// Stands in for the document viewer library's viewer (com.garlevel.rsviewer.RSViewer);
// DocumentViewer only creates one.
package com.garlevel.rsviewer;

public class RSViewer {
}
