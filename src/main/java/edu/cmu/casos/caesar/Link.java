/*
 * Directed pair of OrgNodes, printed as "src -> tar" and equal to another Link only when both
 * endpoints are the same objects.
 */
package edu.cmu.casos.caesar;

import edu.cmu.casos.metamatrix.OrgNode;

public class Link{
	public OrgNode src,tar;
	
	public Link(OrgNode src,OrgNode tar){
		this.src = src;
		this.tar = tar;
	}
	
	public String toString(){
		return src.getId()+" -> "+tar.getId();
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof Link){
			Link anotherLink = (Link)obj;
			if(anotherLink.src == this.src && anotherLink.tar == this.tar)
				return true;
		} else
			return false;
		return false;
	}
}
