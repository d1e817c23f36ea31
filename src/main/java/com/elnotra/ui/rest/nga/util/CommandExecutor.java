/*
 * Sends a setting change for one device instance to the server over REST. It tries the instance's
 * "instance/config" function first and falls back to the instance's matching point. The function
 * is looked up once in the constructor and reused by every call. Each POST response goes to
 * Utilities.verifyZWCommandResponse with the instance name and the caller's error string.
 * executeWithEvent also registers an expected site event after a send that found a target.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.resources.UIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor {	
	static final Logger log = LoggerFactory.getLogger( CommandExecutor.class );
	private UIResource.UIState cs;
	private Instance instance;
	private Function function;
	
	public CommandExecutor( UIResource.UIState cs, Instance thermostat ) {
		this.cs = cs;
		this.instance = thermostat;
		// This may be null, in which case execute goes straight to the point path.
		function = Utilities.getFunction( this.instance, "instance/config" );
	}
	
	private void executeCommand( UIResource.UIState cs, String name, String path, String id, String value, String errorString ) throws Exception {
		RestClient.Response response = cs.getServerRestClient().POST( path, new String[][]{ { id, value } } );
		Utilities.verifyZWCommandResponse( cs.getSession(), response, name, errorString );
	}

	private boolean executeWithFunction( String id, String value, String errorString ) throws Exception {
		Input input = Utilities.getInput( function, id );
		
		if ( input == null ) {
			return false;
		}
		
		// The value is written onto the function's own input object, so it stays set there after
		// the call.
		input.setValue( value );
		try {
			executeCommand( cs, instance.getName(), function.getAction(), input.getName(), input.getValue(), errorString );
		} catch( Exception e ) {
			log.error( "Error in executing command with function", e );
			throw e;
		}
		
		return true;
	}
	
	private boolean executeWithPoints( String id, String value, String errorString ) throws Exception {
		Point point = Utilities.getPoint( instance, id );
		
		if ( point == null ) {
			return false;
		}

		try {
			// A point is written by posting a single "value" field to the point's href.
			executeCommand( cs, instance.getName(), point.getHref(), "value", value, errorString );
		} catch( Exception e ) {
			log.error( "Error in executing command with points", e );
			throw e;
		}
		
		return true;
	}
	
	public boolean execute( String id, String value, String errorString ) throws Exception {
		boolean done = false;
		
		if ( function != null ) {
			done = executeWithFunction( id, value, errorString );
		}
		
		// This also runs when the function has no input for this id, so false means neither the
		// function nor a point matched.
		if ( !done ) {
			done = executeWithPoints( id, value, errorString );
		}

		return done;
	}
	
	public boolean executeWithEvent( String id, String value, String errorString, DeviceId deviceId, String eventTypeError, String eventMessage ) throws Exception {
		boolean done = execute( id, value, errorString );
		
		// An event is expected only after a send that found a target.
		if( done == true ){
			cs.expectEvent(eventTypeError, cs.getUIRestService().buildSiteEvent( deviceId.getId(), instance.getName(), id, eventMessage), null);
		}	
		
		return done;
	}

}
