/*
 * Names three operations, each returning its own code: insert 0, update 1, delete 2.
 */
package org.privivex.basework.sql;

public enum BaseworkSQL{
	insert{
		public int type(){
			return 0;
		}
	},
	update{
		public int type(){
			return 1;
		}
	},
	delete{
		public int type(){
			return 2;
		}		
	};
	
	public abstract int type();
}
